/*
 * A RelativeLayout widget that lets the user pick a photo source (camera, gallery or a strip of
 * recent photos) in one of two presentations: a popup that grows out of an open button, or a
 * centered dialog. An int state machine drives it, and state is assigned only in syncState, which
 * also sets the matching view visibilities. Public calls such as show, transitionToPop and
 * transitionToDialog start ViewPropertyAnimator animations and move to a transient state. A
 * listener on the animation that ends last then moves to the settled state and runs any deferred
 * runnable that calls the Presenter. The layout mode may only change while a transition state is
 * set.
 */
package com.cybetor.obvitro.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.widgets.CameraPopup.MaxWidthLinearLayout;
import com.cybetor.obvitro.adapter.Fixed;
import com.cybetor.obvitro.adapter.GalleryPhotosAdapter;
import com.cybetor.obvitro.etc.ObvitroAppSettings;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.filters.ui.DividerItemDecoration;
import com.obvitro.sdk.Account;

import java.util.Arrays;
import java.util.List;

public class CameraLayout extends RelativeLayout {

    /**
     * Entry-animation durations (D_) and start delays (O_) in ms for each popup element. The
     * gallery button starts at 265 and runs 175, ending near 440 ms. The frame ends at 75+225=300,
     * the camera button at 225+175=400 and the line at 245+125=370. The gallery button is
     * therefore last, which is why showPopupListener is attached to it.
     */
    private static final int D_RECENT   =  56;
    private static final int D_FRAME    = 225;
    private static final int D_PHOTOS   = 112;
    private static final int D_TRIANGLE =  75;
    private static final int D_BTNS     = 175;
    private static final int D_LINE     = 125;

    private static final int O_FRAME    =  75;
    private static final int O_BTN_CAM  = 225;
    private static final int O_PHOTOS   = 187;
    private static final int O_RECENT   = 255;
    private static final int O_LINE     = 245;
    private static final int O_BTN_GAL  = 265;

    /**
     * Fade duration in ms, shared by the button, background, dialog and coach-mark animations.
     */
    public static final int DURATION    = 150;

    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final Interpolator FUN_INTERPOLATOR = new OvershootInterpolator(1);
    private static final Interpolator ANTICIPATE_INTERPOLATOR = new AnticipateInterpolator();
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Vertical slide distance in pixels for the popup/dialog transitions, converted from 90dp when
     * the class loads.
     */
    private static final float ANIM_LAYOUT_TRANSLATION = Tools.dp2px(90);
    private static final List<Integer> SHOW_ON = Arrays.asList(new Integer[]{1, 2, 4, 6});

    /**
     * Which placement popupFrame currently has; only setDialogLayout and setPopupLayout change it.
     */
    private static final int LAYOUT_DEFAULT = 1;
    private static final int LAYOUT_DIALOG  = 2;

    /**
     * S_DEFAULT and S_DIAL are the closed states of popup and dialog; the *_OPENING, *_CLOSING and
     * S_TRANSITION_* states last only while an animation runs.
     */
    private static final int S_DEFAULT = 1;
    private static final int S_POP_OPENING = 2;
    private static final int S_POP_OPEN    = 3;
    private static final int S_POP_CLOSING = 4;
    private static final int S_DIAL = 5;
    private static final int S_DIAL_OPENING = 6;
    private static final int S_DIAL_OPEN    = 7;
    private static final int S_DIAL_CLOSING = 8;
    private static final int S_TRANSITION_TO_DIAL = 9;
    private static final int S_TRANSITION_TO_POP = 10;

    /**
     * Negative so they cannot collide with photo-strip positions, which are passed to hide as the
     * same int and are zero or greater.
     */
    private static final int HIDE_ACTION_DISMISS = -1;
    private static final int HIDE_ACTION_GALLERY = -2;
    private static final int HIDE_ACTION_CAMERA  = -3;

    private boolean dialogOnlyMode = false;
    private int layout = LAYOUT_DEFAULT;
    private int state = S_DEFAULT;
    /**
     * Set when show() runs before the recycler has a height; onLayout calls show() again once it
     * does.
     */
    private boolean awaitingLayout_showPopup = false;

    /**
     * Detaches itself because a ViewPropertyAnimator keeps its listener for later animations on
     * the same view, which would otherwise fire this again.
     */
    private final Animator.AnimatorListener showPopupListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            btnGallery.animate().setListener(null);
            syncState(S_POP_OPEN);
        }
    };

    /**
     * Runs at the end of the popup close. State returns to S_DEFAULT first, so the deferred action
     * sees a closed popup. The runnable is cleared after one run so a later plain dismiss does not
     * repeat it.
     */
    private final Animator.AnimatorListener hidePopupListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            btnOpen.animate().setListener(null);
            syncState(S_DEFAULT);
            if(hidePopupListenerRunnable != null) {
                hidePopupListenerRunnable.run();
                hidePopupListenerRunnable = null;
            }
            presenter.onHidePopup();
        }
    };

    private final Animator.AnimatorListener transitionToPopListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            CameraLayout.this.animate().setListener(null);
            syncState(S_DEFAULT);
        }
    };

    /**
     * setDialogLayout only switches while the state is still S_TRANSITION_TO_DIAL, so it must run
     * before syncState(S_DIAL). The slide offset is then cleared, and the frame's alpha and scale
     * are reset, because a popup close leaves the frame at alpha 0 and scale 0.
     */
    private final Animator.AnimatorListener transitionToDialogListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            CameraLayout.this.animate().setListener(null);
            setDialogLayout();

            syncState(S_DIAL);
            CameraLayout.this.setTranslationY(0);
            popupFrame.setAlpha(1);
            popupFrame.setScaleX(1);
            popupFrame.setScaleY(1);
        }
    };

    private final Animator.AnimatorListener showDialogListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            CameraLayout.this.animate().setListener(null);
            syncState(S_DIAL_OPEN);
        }
    };

    /**
     * hideDialogMode fades the whole view to 0, so alpha is restored here. S_DIAL already hides
     * the frame and background.
     */
    private final Animator.AnimatorListener hideDialogListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            CameraLayout.this.animate().setListener(null);
            syncState(S_DIAL);
            CameraLayout.this.setAlpha(1);
            if(hideDialogListenerRunnable != null) {
                hideDialogListenerRunnable.run();
                hideDialogListenerRunnable = null;
            }
        }
    };

    /**
     * Only onChanged is overridden, so only full data-set changes toggle the recent-photos label
     * and strip.
     */
    private RecyclerView.AdapterDataObserver photosDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            setHasRecents();
        }
    };

    private Runnable hideDialogListenerRunnable;
    private Runnable hidePopupListenerRunnable;

    @BindView(R.id.screen_layout_camera_layout_button_close)
    ImageView btnClose;

    @BindView(R.id.screen_layout_camera_layout_recycler_previous_photos)
    RecyclerView recycler;

    @BindView(R.id.screen_layout_camera_layout_popup_background)
    View popupBackground;

    /**
     * A click is ignored when Debounce.d("click", 333) returns true. Camera and gallery clicks
     * close first, and their Presenter calls run only after the close animation ends.
     */
    @OnClick({R.id.screen_layout_camera_layout_popup_background,
              R.id.screen_layout_camera_layout_button_camera,
              R.id.screen_layout_camera_layout_button_gallery,
              R.id.screen_layout_camera_layout_button_close,
              R.id.screen_layout_camera_layout_button_open})
    public void onClick(View v) {
       if(Debounce.d("click", 333)) return;

        switch (v.getId()) {
            case R.id.screen_layout_camera_layout_popup_background:
            case R.id.screen_layout_camera_layout_button_close:
                hide(HIDE_ACTION_DISMISS, null);
                break;
            case R.id.screen_layout_camera_layout_button_open:
                show();
                break;
            case R.id.screen_layout_camera_layout_button_camera:
                hide(HIDE_ACTION_CAMERA, onCameraClickRunnable);
                break;
            case R.id.screen_layout_camera_layout_button_gallery:
                hide(HIDE_ACTION_GALLERY, onGalleryClickRunnable);
                break;
        }
    }

    @BindView(R.id.screen_layout_camera_layout_button_open)
    ImageView btnOpen;

    @BindView(R.id.screen_layout_camera_layout_button_camera)
    Button btnCamera;

    @BindView(R.id.screen_layout_camera_layout_triangle)
    ImageView triangle;

    @BindView(R.id.screen_layout_camera_layout_label_recent_photos)
    TextView labelRecentPhotos;

    @BindView(R.id.screen_layout_camera_layout_no_triangle)
    LinearLayout frameNoTriangle;

    @BindView(R.id.screen_layout_camera_layout_popup_frame)
    MaxWidthLinearLayout popupFrame;

    @BindView(R.id.screen_layout_camera_layout_line_separator)
    View lineSeparator;

    @BindView(R.id.screen_layout_camera_layout_button_gallery)
    Button btnGallery;

    @BindView(R.id.screen_layout_camera_layout_coachmark_stub_bar)
    ViewStub viewStubBar;

    @BindView(R.id.screen_layout_camera_layout_coachmark_stub_background)
    ViewStub viewStubBg;

    @BindView(R.id.screen_layout_camera_layout_progress)
    public ProgressBar progress;

    private boolean showCoachMark;
    private View coachMark_Bg;
    private View coachMark_area;

    private GalleryPhotosAdapter adapter;

    /**
     * Must be set before any close animation finishes, since the listeners and runnables call it
     * without a null check.
     */
    public Presenter presenter;

    /**
     * The adapter position doubles as the hide type, so tracking logs it as row_index. The
     * Presenter call waits for the close animation.
     */
    private final GalleryPhotosAdapter.OnPhotoClickListener photoClickListener = new GalleryPhotosAdapter.OnPhotoClickListener() {
        @Override
        public void onPhotoClick(final View v, final int position, final String filename) {
            hide(position, new Runnable() {
                @Override
                public void run() {
                    presenter.onPhotoClick(v, position, filename);
                }
            });
        }
    };

    private final OnClickListener coachMarkClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hideCoachMark(true);
        }
    };

    private final Runnable onCameraClickRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.onCameraClick(CameraLayout.this);
        }
    };

    private final Runnable onGalleryClickRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.onGalleryClick(CameraLayout.this);
        }
    };

    /**
     * The coach-mark flag and the dialogOnlyMode attribute are read here, before onFinishInflate
     * runs onPostInflate, which depends on both.
     */
    @SuppressWarnings("UnusedDeclaration")
    public CameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShowCoachMark();
        initAttributeSet(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public CameraLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShowCoachMark();
        initAttributeSet(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initShowCoachMark();
        initAttributeSet(context, attrs);
    }

    /**
     * Binds the children after inflation and sets up the horizontal recent-photos strip with
     * transparent 4dp dividers. Focus in touch mode lets the view take focus so onKeyDown gets the
     * back key.
     */
    private void onPostInflate() {
        ButterKnife.bind(this);
        setFocusableInTouchMode(true);

        recycler.setHasFixedSize(false);
        recycler.setLayoutManager(new Fixed.LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false));
        recycler.addItemDecoration(new DividerItemDecoration(0, Tools.dp2px(4), new ColorDrawable(Color.TRANSPARENT)));

        // Dialog-only mode passes through S_TRANSITION_TO_DIAL because setDialogLayout refuses
        // other states outside DEBUG. setDialogLayout uses progress, btnOpen, btnClose and
        // triangle, so the views must be removed and nulled only afterwards.
        if(dialogOnlyMode) {
            syncState(S_TRANSITION_TO_DIAL);
            setDialogLayout();
            syncState(S_DIAL);
            // destroy all unnecessary views
            getMeOutOfHere(progress);
            getMeOutOfHere(btnOpen);
            getMeOutOfHere(btnClose);
            getMeOutOfHere(viewStubBar);
            getMeOutOfHere(viewStubBg);
            getMeOutOfHere(triangle);

            progress = null;
            btnOpen = null;
            btnClose = null;
            viewStubBar = null;
            viewStubBg = null;
            triangle = null;
        } else if(showCoachMark) {
            // Inflating a ViewStub replaces it in the hierarchy, so the stub fields are dropped
            // afterwards.
            coachMark_Bg = viewStubBg.inflate();
            coachMark_area = viewStubBar.inflate();
            coachMark_area.findViewById(R.id.nophotocoachmark_x).setOnClickListener(coachMarkClickListener);

            viewStubBar = null;
            viewStubBg = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height before this pass; it is 0 on the first measure, which the check below skips.
        int before = getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int after = getMeasuredHeight();

        // hide while the height is sharply reduced, show again once it grows back
        if(before > 0 && before != after) {
            int diff = before - after;
            // Only changes above 96dp count. At a density of 3 that is 288px, so a drop from 1800
            // to 1000px hides the view, and growing back to 1800 shows it again. Smaller changes
            // leave visibility as it is.
            if(Math.abs(diff) > Tools.dp2px(96)) {
                if (before > after)
                    setVisibility(INVISIBLE);
                else
                    setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The adapter is built once, on the first layout that gives the recycler a height, because
        // it takes that height in its constructor.
        if(isReady()) {
            if(adapter == null) {
                adapter = new GalleryPhotosAdapter(photoClickListener, recycler.getHeight());
                adapter.registerAdapterDataObserver(photosDataObserver);
                recycler.setAdapter(adapter);
            }

            if(awaitingLayout_showPopup)
                show();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Re-registers the observer that onDetachedFromWindow removed, and re-applies visibility
        // for the current state.
        super.onAttachedToWindow();
        if(adapter != null)
            adapter.registerAdapterDataObserver(photosDataObserver);
        syncState(state);
    }

    @Override
    protected void onDetachedFromWindow() {
        if(adapter != null)
            adapter.unregisterAdapterDataObserver(photosDataObserver);
        super.onDetachedFromWindow();
    }

    // the back key dismisses the open popup or dialog
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only a fully open popup or dialog consumes back; while opening or closing the key goes
        // to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && isOpen()) {
            hide(HIDE_ACTION_DISMISS, null);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * No-op if already in dialog layout. Outside DEBUG it switches only during
     * S_TRANSITION_TO_DIAL, centering the frame and hiding the popup-only views.
     */
    private void setDialogLayout() {
        if(layout == LAYOUT_DIALOG) return;
        if(state == S_TRANSITION_TO_DIAL || ObvitroAppSettings.DEBUG) {
            layout = LAYOUT_DIALOG;
            RelativeLayout.LayoutParams lp = getBaseLayoutParams();
            lp.addRule(CENTER_IN_PARENT);
            popupFrame.setLayoutParams(lp);

            progress.setVisibility(GONE);
            btnOpen.setVisibility(GONE);
            btnClose.setVisibility(GONE);
            triangle.setVisibility(GONE);
            if(coachMark_Bg != null)
                coachMark_Bg.setVisibility(GONE);
            if(coachMark_area != null)
                coachMark_area.setVisibility(GONE);
        }
    }

    /**
     * The reverse of setDialogLayout. Outside S_TRANSITION_TO_POP it returns, or throws in DEBUG,
     * and it never runs in dialog-only mode.
     */
    private void setPopupLayout() {
        if(dialogOnlyMode || layout == LAYOUT_DEFAULT) return;
        else if(state != S_TRANSITION_TO_POP) {
            if(ObvitroAppSettings.DEBUG) {
                throw new RuntimeException("Only change layout mode whilst in transition. "+state);
            }
            return;
        }
        layout = LAYOUT_DEFAULT;
        // Places the frame centered above the progress bar, where the popup grows from.
        RelativeLayout.LayoutParams lp = getBaseLayoutParams();
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ABOVE, R.id.screen_layout_camera_layout_progress);
        popupFrame.setLayoutParams(lp);

        progress.setVisibility(VISIBLE);
        btnOpen.setVisibility(VISIBLE);
        btnClose.setVisibility(VISIBLE);
        triangle.setVisibility(VISIBLE);
        if(coachMark_Bg != null)
            coachMark_Bg.setVisibility(VISIBLE);
        if(coachMark_area != null)
            coachMark_area.setVisibility(VISIBLE);
    }

    /**
     * Fresh params each time so rules from the other placement do not carry over; -1 and -2 are
     * MATCH_PARENT width and WRAP_CONTENT height.
     */
    private RelativeLayout.LayoutParams getBaseLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_big);
        lp.leftMargin = lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_form);
        return lp;
    }

    private boolean isInDialogMode() {
        return dialogOnlyMode || layout == LAYOUT_DIALOG;
    }

    /**
     * Includes S_TRANSITION_TO_POP, so transitionToPop returns early while a slide back to popup
     * is already running.
     */
    private boolean isPopupState() {
        return state == S_DEFAULT    ||
               state == S_POP_OPENING ||
               state == S_POP_OPEN    ||
               state == S_POP_CLOSING ||
               state == S_TRANSITION_TO_POP;
    }

    /**
     * Includes S_TRANSITION_TO_DIAL, so transitionToDialog returns early while a slide to dialog
     * is already running.
     */
    private static boolean isDialogState(int state) {
        return state == S_DIAL         ||
               state == S_DIAL_OPENING ||
               state == S_DIAL_OPEN    ||
               state == S_DIAL_CLOSING ||
               state == S_TRANSITION_TO_DIAL;
    }

    public boolean isDialogState() {
        return isDialogState(state);
    }

    /**
     * True only in the settled open states; hide and the back key require this.
     */
    private boolean isOpen() {
        return state == S_POP_OPEN || state == S_DIAL_OPEN;
    }

    /**
     * True only in the settled closed states; show requires this.
     */
    private boolean isClose() {
        return state == S_DEFAULT || state == S_DIAL;
    }

    private boolean isOpening() {
        return state == S_POP_OPENING || state == S_DIAL_OPENING;
    }

    private boolean isClosing() {
        return state == S_POP_CLOSING || state == S_DIAL_CLOSING;
    }

    // sets the new state and updates the visibility of the views for it
    private void syncState(int _state) {
        state = _state;
        if(isOpen() || isOpening())
            requestFocus();

        // S_POP_OPEN falls through into S_POP_OPENING and differs only by hiding btnOpen.
        // S_DEFAULT, S_DIAL_OPEN and any unlisted value take the default branch.
        switch(state) {
            case S_POP_CLOSING:
            case S_TRANSITION_TO_DIAL:
            case S_TRANSITION_TO_POP:
                // don't do anything
                break;
            default:
                setVisibility(VISIBLE);
                popupFrame.setVisibility(INVISIBLE);
                popupBackground.setVisibility(INVISIBLE);
                btnOpen.setVisibility(VISIBLE);
                btnClose.setVisibility(INVISIBLE);
                break;
            case S_POP_OPEN:
                btnOpen.setVisibility(INVISIBLE);
            case S_POP_OPENING:
                setVisibility(VISIBLE);
                popupFrame.setVisibility(VISIBLE);
                popupBackground.setVisibility(VISIBLE);
                btnClose.setVisibility(VISIBLE);
                break;
            case S_DIAL:
                popupFrame.setVisibility(INVISIBLE);
                popupBackground.setVisibility(INVISIBLE);
                break;
            case S_DIAL_OPENING:
            case S_DIAL_OPEN:
            case S_DIAL_CLOSING:
                popupFrame.setVisibility(VISIBLE);
                popupBackground.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Starts only from a closed state, and defers until the recycler has a height. Dialog mode
     * fades the whole view; popup mode builds the staggered grow animation.
     */
    public void show() {
        if(!isClose()) return;
        if(!isReady()) {
            awaitingLayout_showPopup = true;
            return;
        }
        awaitingLayout_showPopup = false;
        Track.event("access camera dialog");
        if(isInDialogMode()) {
            showDialogMode();
        } else {
            hideCoachMark(false);

            // Pivots at bottom center make the triangle and frame scale out of the open button,
            // upward.
            triangle.setPivotX(triangle.getWidth()/2);
            triangle.setPivotY(triangle.getHeight());

            popupFrame.setPivotX(popupFrame.getWidth()/2);
            popupFrame.setPivotY(popupFrame.getHeight());

            frameNoTriangle.setPivotX(frameNoTriangle.getWidth()/2);
            frameNoTriangle.setPivotY(frameNoTriangle.getHeight());

            popupBackground.setAlpha(0);

            // set views to initial state
            triangle.setScaleX(0);
            triangle.setScaleY(0);

            popupFrame.setScaleX(1);
            popupFrame.setScaleY(1);
            popupFrame.setAlpha(1);

            // The frame starts as wide as the triangle is tall, relative to the frame. A 30px
            // triangle over a 300px frame gives 0.1 width and 0 height, growing from a sliver.
            float yScale = (float) triangle.getHeight() / (float) frameNoTriangle.getHeight();
            frameNoTriangle.setScaleX(yScale);
            frameNoTriangle.setScaleY(0);

            recycler.setAlpha(0);
            labelRecentPhotos.setAlpha(0);

            btnCamera.setAlpha(0);

            lineSeparator.setAlpha(0);

            btnGallery.setAlpha(0);

            // Scrolls the strip back to the start when its first child is past position 1.
            if (recycler.getChildAt(0) != null && recycler.getChildPosition(recycler.getChildAt(0)) > 1)
                recycler.scrollToPosition(0);

            // start animation
            triangle.animate().scaleX(1).scaleY(1).setDuration(D_TRIANGLE);

            frameNoTriangle.animate().scaleX(1).scaleY(1).setDuration(D_FRAME).setInterpolator(FUN_INTERPOLATOR).setStartDelay(O_FRAME);

            recycler.animate().alpha(1).setDuration(D_PHOTOS).setStartDelay(O_PHOTOS);

            labelRecentPhotos.animate().alpha(1).setDuration(D_RECENT).setStartDelay(O_RECENT);

            btnCamera.animate().alpha(1).scaleX(1).scaleY(1).setDuration(D_BTNS).setStartDelay(O_BTN_CAM).setInterpolator(ACCELERATE_INTERPOLATOR);

            lineSeparator.animate().alpha(1).setDuration(D_LINE).setStartDelay(O_LINE).setInterpolator(ACCELERATE_INTERPOLATOR);

            btnGallery.animate().alpha(1).scaleX(1).scaleY(1).setDuration(D_BTNS).setStartDelay(O_BTN_GAL).setInterpolator(ACCELERATE_INTERPOLATOR).setListener(showPopupListener);

            popupBackground.animate().alpha(1).setDuration(DURATION);
            btnOpen.animate().alpha(0).setDuration(DURATION).setListener(null);
            btnClose.setAlpha(0);
            btnClose.animate().alpha(1).setDuration(DURATION);

            syncState(S_POP_OPENING);
        }
    }

    // type is either the index of the clicked photo or one of the HIDE_ACTION_* constants
    private void hide(int type, final Runnable onFinishRunnable) {
        if(!isOpen()) return;
        switch(type) {
            case HIDE_ACTION_CAMERA:
                new Track.Event("start upload").param("source", "camera").param("row_index", "not_available").gesture(1).send();
                break;
            case HIDE_ACTION_GALLERY:
                new Track.Event("start upload").param("source", "gallery").param("row_index", "not_available").gesture(1).send();
                break;
            case HIDE_ACTION_DISMISS:
                Track.event("dismiss camera dialog");
                break;
            default:
                new Track.Event("start upload").param("source", "strip").param("row_index", type).gesture(1).send();
                break;
        }
        if(isInDialogMode()) {
            hideDialogMode(onFinishRunnable);
        } else {
            popupBackground.animate().alpha(0).setDuration(DURATION);
            popupFrame.animate().alpha(0).scaleX(0).scaleY(0).setDuration(DURATION);
            btnClose.animate().alpha(0).setDuration(DURATION);

            // Stored for hidePopupListener, which runs it at the end of btnOpen's fade-in, the
            // animation carrying the listener.
            hidePopupListenerRunnable = onFinishRunnable;
            btnOpen.animate().alpha(1).setDuration(DURATION).setListener(hidePopupListener);
            syncState(S_POP_CLOSING);
        }
    }

    /**
     * Outside DEBUG it runs only from S_DIAL. Coach marks fade back in after 250ms. The transition
     * state is set before setPopupLayout, which requires it, and the view then slides up 90dp with
     * overshoot.
     */
    public void transitionToPop() {
        if(isPopupState() || dialogOnlyMode) return;
        if(state == S_DIAL || ObvitroAppSettings.DEBUG) {
            if(coachMark_Bg != null) {
                coachMark_Bg.setAlpha(0);
                coachMark_Bg.animate().alpha(1).setDuration(DURATION).setStartDelay(250).setInterpolator(ACCELERATE_INTERPOLATOR);
            }
            if(coachMark_area != null) {
                coachMark_area.setAlpha(0);
                coachMark_area.animate().alpha(1).setDuration(DURATION).setStartDelay(250).setInterpolator(ACCELERATE_INTERPOLATOR);
            }

            syncState(S_TRANSITION_TO_POP);
            setPopupLayout();

            setTranslationY(ANIM_LAYOUT_TRANSLATION);
            animate().setDuration(333).translationY(0)
                     .setInterpolator(FUN_INTERPOLATOR).setListener(transitionToPopListener);
        }
    }

    /**
     * Outside DEBUG it runs only from S_DEFAULT. When the coach-mark area exists, the slide waits
     * DURATION/2 = 75ms so its fade starts first. The anticipate interpolator lifts the view
     * slightly before it drops, and the layout switch happens in transitionToDialogListener.
     */
    public void transitionToDialog() {
        if(isDialogState() || dialogOnlyMode) return;
        if(state == S_DEFAULT || ObvitroAppSettings.DEBUG) {
            int delay = 0;
            if(coachMark_Bg != null)
                coachMark_Bg.animate().alpha(0).setDuration(DURATION).setInterpolator(DECELERATE_INTERPOLATOR);
            if(coachMark_area != null) {
                coachMark_area.animate().alpha(0).setDuration(DURATION).setInterpolator(DECELERATE_INTERPOLATOR);
                delay = DURATION/2;
            }

            animate().setDuration(333).setStartDelay(delay)
                     .translationY(ANIM_LAYOUT_TRANSLATION).setInterpolator(ANTICIPATE_INTERPOLATOR)
                     .setListener(transitionToDialogListener);
            syncState(S_TRANSITION_TO_DIAL);
        }
    }

    /**
     * Fades the whole view in from 0; reaching S_DIAL_OPEN waits for showDialogListener.
     */
    private void showDialogMode() {
        if(!isInDialogMode()) {
            if(ObvitroAppSettings.DEBUG)
                throw new RuntimeException("You can only `showDialogMode` if `isInDialogMode()`");
            return;
        }

        setAlpha(0);
        animate().alpha(1).setDuration(DURATION)
                 .setInterpolator(ACCELERATE_INTERPOLATOR).setListener(showDialogListener);
        syncState(S_DIAL_OPENING);
    }

    /**
     * Stores onFinish for hideDialogListener, which runs it after the fade-out and the return to
     * S_DIAL.
     */
    private void hideDialogMode(Runnable onFinish) {
        if(!isInDialogMode()) {
            if(ObvitroAppSettings.DEBUG)
                throw new RuntimeException("You can only `showDialogMode` if `isInDialogMode()`");
            return;
        }

        hideDialogListenerRunnable = onFinish;
        animate().alpha(0).setDuration(DURATION)
                 .setInterpolator(ACCELERATE_INTERPOLATOR).setListener(hideDialogListener);
        syncState(S_DIAL_CLOSING);
    }

    /**
     * Fields are nulled at once so repeat calls and later transitions skip the coach mark. The
     * captured views are removed only when their animations end. Tracking and persistence happen
     * only if the area existed, with userAction choosing "dismiss" over "open camera".
     */
    private void hideCoachMark(boolean userAction) {
        if(coachMark_Bg != null) {
            final View v = coachMark_Bg;
            coachMark_Bg.animate().alpha(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    getMeOutOfHere(v);
                }
            });
            coachMark_Bg = null;
        }
        if(coachMark_area != null){
            final View v = coachMark_area;
            coachMark_area.setPivotX(coachMark_area.getWidth()/2.0f);
            coachMark_area.setPivotY(coachMark_area.getHeight());
            coachMark_area.animate().scaleY(0).scaleX(0).alpha(0.6f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    v.animate().setListener(null);
                    getMeOutOfHere(v);
                }
            });
            coachMark_area = null;

            onCloseCoachMark();

            new Track.Event("first photo coachmark").param("method", ( userAction ? "dismiss" : "open camera" )).send();
        }
    }

    /**
     * A null adapter counts as empty, so label and strip are GONE.
     */
    private void setHasRecents() {
        boolean hasRecents = ( adapter == null ? false : adapter.getItemCount() > 0 );
        labelRecentPhotos.setVisibility(hasRecents ? VISIBLE : GONE);
        recycler.setVisibility(hasRecents ? VISIBLE : GONE);
    }

    /**
     * A recycler height above 0 means a layout pass has sized it, which the adapter and the popup
     * pivots need.
     */
    private boolean isReady() {
        return recycler != null && recycler.getHeight() > 0;
    }

    ////
    //  Super State
    ////

    private static final String KEY_SS = "CameraLayout.key.super";
    private static final String KEY_STATE = "CameraLayout.key.state";

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle out = new Bundle();
        out.putParcelable(KEY_SS, superState);
        // Transient states are saved as the settled state they lead to; for example, S_POP_OPENING
        // is saved as S_POP_OPEN.
        int _state = state;
        // transient states are saved as the state they lead to
        _state = (_state==S_POP_OPENING)    ? S_POP_OPEN  : _state;
        _state = (_state==S_POP_CLOSING)    ? S_DEFAULT   : _state;
        _state = (_state==S_DIAL_OPENING)   ? S_DIAL_OPEN : _state;
        _state = (_state==S_DIAL_CLOSING)   ? S_DIAL      : _state;
        _state = (_state==S_TRANSITION_TO_DIAL) ? S_DIAL : _state;
        _state = (_state==S_TRANSITION_TO_POP)  ? S_DEFAULT : _state;

        out.putInt(KEY_STATE, _state);
        return out;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable in) {
        if(in instanceof Bundle) {
            Bundle bundle = (Bundle) in;
            if(bundle.containsKey(KEY_SS)) {
                Parcelable superState = bundle.getParcelable(KEY_SS);
                super.onRestoreInstanceState(superState);

                // A saved dialog state first passes through S_TRANSITION_TO_DIAL so
                // setDialogLayout accepts the switch; syncState then applies visibility for the
                // saved state.
                int _state = bundle.getInt(KEY_STATE);
                if(isDialogState(_state)) {
                    syncState(S_TRANSITION_TO_DIAL);
                    setDialogLayout();
                }
                syncState(_state);
                return;
            }
        }
        // State not in this class's Bundle form goes straight to the superclass.
        super.onRestoreInstanceState(in);
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the children exist, which ButterKnife.bind needs.
        onPostInflate();
    }

    // detaches the view from its parent
    private void getMeOutOfHere(View view) {
        // Null-tolerant; does nothing if the view has no ViewGroup parent.
        if(view != null) {
            ViewParent vp = view.getParent();
            if (vp instanceof ViewGroup)
                ((ViewGroup) vp).removeView(view);
        }
    }

    private void initAttributeSet(Context context, AttributeSet attrs) {
        // Index 0 of the CameraLayout styleable sets dialogOnlyMode, defaulting to false. The
        // TypedArray is recycled after the read.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraLayout);
        dialogOnlyMode = a.getBoolean(0, false);
        a.recycle();
    }

    /**
     * SharedPreferences file holding the launch count and the count stored when the coach mark was
     * closed.
     */
    private static final String PREF = "coachmark_nophotos";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_CLOSE_FOR_NOW = "close_for_now";

    @SuppressWarnings("UnusedDeclaration")
    public static boolean shouldShowCoachMark() {
        return false;
    }

    /**
     * Stores the current launch count, or 1 if none was recorded, as the close point.
     */
    private void onCloseCoachMark() {
        showCoachMark = false;
        SharedPreferences prefs = getContext().getSharedPreferences(PREF, 0);
        prefs.edit().putInt(KEY_CLOSE_FOR_NOW, prefs.getInt(KEY_LAUNCH_COUNT, 1)).apply();
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void onAppOpen(Context context) {
        Account account = App.the().account();
        if(account == null || account.user == null) return;

        SharedPreferences prefs = context.getSharedPreferences(PREF, 0);
        int count = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    /**
     * Leaves showCoachMark false when there is no account or user.
     */
    private void initShowCoachMark() {
        Account account = App.the().account();
        if(account == null || account.user == null) return;

        showCoachMark = shouldShowCoachMark();
    }

    /**
     * Receives the callbacks that CameraLayout defers until its close animations finish, including
     * the inherited onPhotoClick.
     */
    public interface Presenter extends GalleryPhotosAdapter.OnPhotoClickListener {
        void onHidePopup();
        void onCameraClick(View view);
        void onGalleryClick(View view);
    }
}
