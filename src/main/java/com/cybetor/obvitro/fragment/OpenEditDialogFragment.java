/*
 * Shows a two-page dialog for trying an OpenEdit. show() records where the opening button sits on
 * screen and asks PermissionControl for storage read permission. When permission is granted,
 * OpenEditActionable packs the arguments into a Bundle, and ShowDialogAfterResume builds the
 * fragment and shows it. Page one grows out of the button. Tapping try-this-edit reveals page two.
 * Choosing the gallery or a photo launches PhotoProcessStart and dismisses the dialog. A state int
 * tracks which page is settled or mid-animation, animation listeners move it forward, and only
 * settled states are saved across recreation.
 */
package com.cybetor.obvitro.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.PhotoProcessStart;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.OpenEditAdapter;
import com.cybetor.obvitro.animation.OpenEditItemAnimator;
import com.cybetor.obvitro.utils.RunnableAfterResume;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.OpenEditPageOne;
import com.cybetor.obvitro.widgets.OpenEditPageTwo;
import com.cybetor.obvitro.BaseActivity;
import com.obvitro.activity.DecoratedActivity;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.sdk.OpenEdit;
import com.obvitro.traktor.Traktor;
import com.obvitro.ui.util.PermissionControl;
import com.obvitro.ui.util.SnackbarActionable;

import java.io.Serializable;

public class OpenEditDialogFragment extends DialogFragment
        implements ViewTreeObserver.OnGlobalLayoutListener,
                    OpenEditPageOne.OpenEditPage1Listener,
                    OpenEditPageTwo.OpenEditPage2Listener {

    /**
     * Tag under which the fragment is added to the activity's fragment manager.
     */
    static final String TAG = "OpenEditDialogFragment";

    /**
     * These keys name both the PermissionControl arguments and the fragment's Bundle arguments.
     */
    static final String KEY_OPEN_EDIT = "OpenEditDialogFragment.key.OpenEdit";
    private static final String KEY_PHOTO_ID = "OpenEditDialogFragment.key.photoId";
    private static final String KEY_OPEN_EDIT_BUTTON_POSITION = "OpenEditDialogFragment.key.openEditButtonPosition";
    private static final String KEY_STATE = "OpenEditDialogFragment.key.state";

    /**
     * API 17 and below get alpha fades in place of the scale and reveal effects, and their list
     * rows are inserted at once in onCreateView.
     */
    private static final boolean USE_SIMPLE_ANIM = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1;

    private static final Interpolator interpolator = new AccelerateInterpolator();

    /**
     * Stagger values in milliseconds. For example, page one's title starts at 111, its description
     * at 186, the button at 336 and the button text at 411.
     */
    private static final int DELAY_1 = 111;
    private static final int DELAY_2 = 75;
    private static final int DURATION_1 = 200;
    private static final int DURATION_2 = 125;

    /**
     * The SHOWING and HIDING states mark a running animation. getConcreteState maps each of them
     * to the settled state it leads to.
     */
    private static final int STATE_NULL = 0;
    private static final int STATE_PAGE_1_SHOWING = 1;
    private static final int STATE_PAGE_1 = 2;
    private static final int STATE_PAGE_2_SHOWING = 3;
    private static final int STATE_PAGE_2 = 4;
    private static final int STATE_PAGE_2_HIDING = 5;
    private static final int STATE_PAGE_1_HIDING = 6;

    /**
     * @param view the "Open Edit" button view
     */
    public static void show(final View view, final BaseActivity activity, final OpenEdit openEdit, final String photoId) {
        // With no OpenEdit, no permission is requested and nothing is shown.
        if (openEdit == null) {
            return;
        }

        // Width and height are set first, and offsetTo then moves the top-left corner while
        // keeping that size. A 200x80 button at screen (40,900) becomes (40,900,240,980).
        final Rect openEditButtonPosition = new Rect();
        openEditButtonPosition.bottom = view.getHeight();
        openEditButtonPosition.right = view.getWidth();

        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        openEditButtonPosition.offsetTo(loc[0], loc[1]);

        // The button bounds travel as an int[4] of left, top, right, bottom, and
        // OpenEditActionable rebuilds the Rect from them. On refusal, SnackbarActionable receives
        // the string id.
        PermissionControl
                .with((DecoratedActivity) activity)
                .require(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .arg(KEY_OPEN_EDIT, openEdit)
                    .arg(KEY_PHOTO_ID, photoId)
                    .arg(KEY_OPEN_EDIT_BUTTON_POSITION, new int[] {
                            openEditButtonPosition.left,
                            openEditButtonPosition.top,
                            openEditButtonPosition.right,
                            openEditButtonPosition.bottom
                    })
                    .arg("SnackbarActionable.KEY_STRING_ID", R.string.permission_not_granted)
                .success(OpenEditActionable.class)
                .failure(SnackbarActionable.class)
                .check();
    }

    private OpenEdit openEdit;
    private Rect openEditButtonPosition;
    private String photoId;
    private View root;

    @BindView(R.id.frag_open_edit_page_1) OpenEditPageOne page1;
    @BindView(R.id.frag_open_edit_page_2) OpenEditPageTwo page2;

    /**
     * Only the UI thread changes this, through the page callbacks and the animation-end listeners.
     */
    private int state = STATE_NULL;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        openEdit = (OpenEdit) getArguments().getSerializable(KEY_OPEN_EDIT);
        // State comes back only from a saved instance, so a fresh dialog always starts at
        // STATE_NULL and plays its intro.
        state = savedInstanceState != null ? savedInstanceState.getInt(KEY_STATE, STATE_NULL) : STATE_NULL;
        // OpenEditActionable stores this as a Rect, not as the int[] used in show().
        openEditButtonPosition = getArguments().getParcelable(KEY_OPEN_EDIT_BUTTON_POSITION);
        // Null when opened without a photo, because the actionable only stores a non-empty id.
        photoId = getArguments().getString(KEY_PHOTO_ID);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the concrete state lets a recreated dialog open on a settled page. A save taken
        // while page two is still animating in stores STATE_PAGE_2.
        outState.putInt(KEY_STATE, getConcreteState());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_open_edit_dialog, container, false);
        ButterKnife.bind(this, root);
        // setListener returns the page, which allows the chained calls. Both page lists animate
        // their row insertions over DURATION_2.
        page1.setListener(this).setOpenEdit(openEdit).recycler.setItemAnimator(new OpenEditItemAnimator(DURATION_2));
        page2.setListener(this).recycler.setItemAnimator(new OpenEditItemAnimator(DURATION_2));
        // On a fresh start both pages stay hidden until the first layout gives root a size, and
        // onGlobalLayout then starts page one's intro. Restored states show their page directly
        // and insert rows without an intro.
        if (state == STATE_NULL) {
            page1.setVisibility(View.INVISIBLE);
            page2.setVisibility(View.INVISIBLE);
            root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        } else if (state == STATE_PAGE_1) {
            page1.setVisibility(View.VISIBLE);
            page2.setVisibility(View.INVISIBLE);
            ((OpenEditAdapter) page1.recycler.getAdapter()).insertItems();
        } else if (state == STATE_PAGE_2) {
            page1.setVisibility(View.INVISIBLE);
            page2.setVisibility(View.VISIBLE);
            ((OpenEditAdapter) page1.recycler.getAdapter()).insertItems();
            page2.insertItems();
        }
        // The simple animations never run recyclerPage1Animator or recyclerPage2Animator, so the
        // rows have to be inserted here. The adapter ignores repeated insertItems calls.
        if (USE_SIMPLE_ANIM) {
            ((OpenEditAdapter) page1.recycler.getAdapter()).insertItems();
            page2.insertItems();
        }

        // Drops the dialog title and clears the decor background, so only the pages' own drawing
        // shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // On a phone in portrait the dialog is 90% of the screen width and 428 dp tall. A 1080 px
        // wide screen at density 3 gives 972 x 1284 px. A phone in landscape uses 70% width and
        // full height. A tablet uses 80% width in portrait or 60% in landscape, and 80% height in
        // both.
        int width, height;
        DeviceInfo deviceInfo = DeviceInfo.get(getContext());
        float density = getResources().getDisplayMetrics().density;
        if (deviceInfo.isPhone) {
            if (deviceInfo.isPortrait) {
                width = (int) (deviceInfo.widthPixels * 0.9f);
                height = (int) (428 * density);
            } else {
                width = (int) (deviceInfo.widthPixels * 0.7f);
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            if (deviceInfo.isPortrait) {
                width = (int) (deviceInfo.widthPixels * 0.8f);
                height = (int) (deviceInfo.heightPixels * 0.8f);
            } else {
                width = (int) (deviceInfo.widthPixels * 0.6f);
                height = (int) (deviceInfo.heightPixels * 0.8f);
            }
        }

        // Setting the size here, after super.onStart, replaces the window size the dialog would
        // otherwise use.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onGlobalLayout() {
        // The fancy intro divides by root's width and height and reads root's screen position, so
        // it waits for a real layout. The listener then removes itself so it runs once.
        if (root.getHeight() <= 0) return;
        root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (state == STATE_NULL) {
            animateShowPage1();
        }
    }

    /**
     * Maps a running animation to the state it ends in. For example, PAGE_2_HIDING saves as
     * PAGE_1, and PAGE_1_HIDING saves as NULL.
     */
    private int getConcreteState() {
        switch (state) {
            case STATE_PAGE_1_SHOWING:
                return STATE_PAGE_1;
            case STATE_PAGE_2_SHOWING:
                return STATE_PAGE_2;
            case STATE_PAGE_2_HIDING:
                return STATE_PAGE_1;
            case STATE_PAGE_1_HIDING:
                return STATE_NULL;
            default:
                return state;
        }
    }

    /**
     * The activity, not the fragment, starts the request with code 66, so the result is delivered
     * to the activity. The dialog is dismissed right after.
     */
    private void tryEdit(int type, String photoId) {
        Intent i = PhotoProcessStart.getPhoto(
                getActivity(),
                type,
                openEdit,
                photoId,
                false
        );
        getActivity().startActivityForResult(i, 66);
        dismiss();
    }

    /**
     * Dispatches only when withPhoto is true, and reports the current page along with photoId.
     */
    private void track(boolean withPhoto) {
        if (withPhoto) {
            Traktor.open_edit_try.with().screen().value(Track.currentPageFromContext(getActivity())).photo_id(photoId).dispatch();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        track(false);
    }

    @Override
    public void onPageTwoCloseClicked() {
        animateHidePage2();
    }

    @Override
    public void onGalleryClicked() {
        // The gallery path passes no photo id.
        tryEdit(5, null);
    }

    @Override
    public void onPhotoClick(View view, int position, String photoId) {
        tryEdit(6, photoId);
    }

    @Override
    public void onPageOneCloseTap() {
        animateHidePage1();
    }

    @Override
    public void onTryThisEditTap() {
        // Records the try event before page two starts to appear.
        track(true);
        animateShowPage2();
    }

    // /////////////////////////////////////////////////////
    //
    // Animations CONTROL
    //
    // /////////////////////////////////////////////////////


    private void animateShowPage1() {
        // The state is set before the animation starts, so a save taken mid-intro already maps to
        // PAGE_1.
        state = STATE_PAGE_1_SHOWING;
        if (USE_SIMPLE_ANIM) {
            animateShowPage1_simple();
        } else {
            animateShowPage1_fancy();
        }
    }

    private void animateShowPage2() {
        state = STATE_PAGE_2_SHOWING;
        if (USE_SIMPLE_ANIM) {
            animateShowPage2_simple();
        } else {
            animateShowPage2_fancy();
        }
    }

    /**
     * Page one has no hide animation; hiding it dismisses the whole dialog.
     */
    private void animateHidePage1() {
        state = STATE_PAGE_1_HIDING;
        animateHidePage1_simple();
    }

    private void animateHidePage2() {
        state = STATE_PAGE_2_HIDING;
        animateHidePage2_simple();
    }



    // /////////////////////////////////////////////////////
    //
    // Animations .. simple style
    //
    // /////////////////////////////////////////////////////

    private void animateShowPage1_simple() {
        // Plain fade-in. page1_show_end marks the page settled when the fade ends.
        page1.setAlpha(0);
        page1.setVisibility(View.VISIBLE);
        page1.animate()
                .setDuration(DURATION_2)
                .alpha(1)
                .setListener(page1_show_end);
    }

    private void animateShowPage2_simple() {
        page2.setAlpha(0);
        page2.setVisibility(View.VISIBLE);
        page2.animate()
                .setDuration(DURATION_1)
                .alpha(1)
                .setListener(page2_show_end);
    }

    private void animateHidePage1_simple() {
        dismiss();
    }

    private void animateHidePage2_simple() {
        // A ViewPropertyAnimator keeps its listener between animations. Clearing it here stops the
        // fancy show listener from firing late, setting PAGE_2 and hiding page one during the
        // hide.
        page2.close.animate().setListener(null);
        page2.animate()
                .setDuration(DURATION_2)
                .alpha(0)
                .setListener(page2_hide_end);
        // Page one may have been hidden by the fancy show, so it is restored to full opacity under
        // the fading page two.
        page1.setAlpha(1);
        page1.setVisibility(View.VISIBLE);
    }

    /**
     * Attached to page one's title fade. Rows are inserted only after the title appears, and the
     * page is then marked settled.
     */
    private final AnimatorListenerAdapter recyclerPage1Animator = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            ((OpenEditAdapter) page1.recycler.getAdapter()).insertItems();
            page1_show_end.onAnimationEnd(animation);
        }
    };

    private final Animator.AnimatorListener page1_show_end = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            state = STATE_PAGE_1;
        }
    };

    /**
     * Attached to the close button's fade, the last of page two's staggered steps. It settles the
     * state, hides page one underneath, and detaches itself from the close button's animator.
     */
    private final AnimatorListenerAdapter animateShowPage2_fancy_Listener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            page2_show_end.onAnimationEnd(animation);
            page1.setVisibility(View.INVISIBLE);
            page2.close.animate().setListener(null);
        }
    };

    /**
     * Attached to the reveal or slide of page two itself. The rows animate in once the page is
     * fully shown.
     */
    private final AnimatorListenerAdapter recyclerPage2Animator = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            page2.insertItems();
        }
    };

    private final Animator.AnimatorListener page2_show_end = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            state = STATE_PAGE_2;
        }
    };

    private final Animator.AnimatorListener page1_hide_end = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            state = STATE_NULL;
        }
    };

    /**
     * Clearing page two's rows lets the next show insert them again with animation.
     */
    private final Animator.AnimatorListener page2_hide_end = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            state = STATE_PAGE_1;
            page2.setVisibility(View.INVISIBLE);
            ((OpenEditPageTwo.OpenEditPageTwoAdapter) page2.recycler.getAdapter()).removeItems();
        }
    };

    // /////////////////////////////////////////////////////
    //
    // Animations .. fancy style
    //
    // /////////////////////////////////////////////////////

    private void animateShowPage1_fancy() {
        // Page one starts at the button's size and grows to full size around the button's centre.
        // A 200x100 button inside a 1000x1000 root starts at scale 0.2 by 0.1.
        int[] loc = new int[2];
        root.getLocationOnScreen(loc);

        // The pivot is the button centre. X and Y are shifted into root coordinates by subtracting
        // root's screen left and top.
        page1.setPivotX(openEditButtonPosition.exactCenterX() - loc[0]);
        page1.setPivotY(openEditButtonPosition.exactCenterY() - loc[1]);
        page1.setScaleX(openEditButtonPosition.width() / (float) root.getWidth());
        page1.setScaleY(openEditButtonPosition.height() / (float) root.getHeight());

        // The children start transparent and fade in one after another once the page has grown.
        page1.title.setAlpha(0);
        page1.description.setAlpha(0);
        page1.tryThisEditButton.setAlpha(0);
        page1.buttonText.setAlpha(0);

        page1.setAlpha(0.1f);
        page1.setVisibility(View.VISIBLE);

        page1.animate()
                .setDuration(DURATION_1)
                .setInterpolator(interpolator)
                .alpha(1)
                .scaleX(1)
                .scaleY(1);
        // This fade ends at 111 + 125 = 236 ms, after the 200 ms grow, and its listener then
        // inserts the rows and settles the state.
        page1.title.animate()
                .setDuration(DURATION_2)
                .setInterpolator(interpolator)
                .alpha(1)
                .setStartDelay(DELAY_1)
                .setListener(recyclerPage1Animator);
        page1.description.animate()
                .setDuration(DURATION_2)
                .setInterpolator(interpolator)
                .alpha(1)
                .setStartDelay(DELAY_2 + DELAY_1);
        page1.tryThisEditButton.animate()
                .setDuration(DURATION_2)
                .setInterpolator(interpolator)
                .alpha(1)
                .setStartDelay(DELAY_2 * 3 + DELAY_1);
        page1.buttonText.animate()
                .setDuration(DURATION_2)
                .setInterpolator(interpolator)
                .alpha(1)
                .setStartDelay(DELAY_2 * 4 + DELAY_1);
    }

    private void animateShowPage2_fancy() {
        page2.setVisibility(View.VISIBLE);

        page2.title.setAlpha(0);
        page2.close.setAlpha(0);
        page2.description.setAlpha(0);
        page2.gallery.setAlpha(0);

        // On Lollipop and later the page is revealed by circularReview, centred at page1.x and
        // page1.y. Older versions slide the page up by page one's height while fading it in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            page2.setAlpha(1);
            circularReview(page2,
                            page1.x,
                            page1.y,
                            recyclerPage2Animator);
        } else {
            page2.setAlpha(0.1f);

            page2.setTranslationY(page1.getHeight());
            page2.animate()
                    .setDuration(DURATION_1)
                    .setInterpolator(interpolator)
                    .alpha(1)
                    .translationY(0)
                    .setListener(recyclerPage2Animator);
        }

        // The children fade in after the 200 ms page animation: the description at 200 ms, the
        // title at 275, the gallery at 350 and the close button at 425.
        page2.description.animate()
                .setDuration(DURATION_2)
                .setInterpolator(interpolator)
                .setStartDelay(DURATION_1)
                .alpha(1);
        page2.title.animate()
                .setDuration(DURATION_2)
                .setInterpolator(interpolator)
                .setStartDelay(DURATION_1 + DELAY_2)
                .alpha(1);
        page2.gallery.animate()
                .setDuration(DURATION_2)
                .setInterpolator(interpolator)
                .setStartDelay(DURATION_1 + DELAY_2 * 2)
                .alpha(1);
        // Finishing last, at 550 ms, this fade carries the listener that settles page two.
        page2.close.animate()
                .setDuration(DURATION_2)
                .setInterpolator(interpolator)
                .setStartDelay(DURATION_1 + DELAY_2 * 3)
                .alpha(1)
                .setListener(animateShowPage2_fancy_Listener);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void circularReview(View target, int left, int top, Animator.AnimatorListener animatorListener) {
        AnimatorSet s = new AnimatorSet();

        s.playTogether(
                ViewAnimationUtils.createCircularReveal(
                        target,
                        left,
                        top,
                        1,
                        target.getHeight() * 1.5f
                ),
                ObjectAnimator.ofFloat(
                        target,
                        "alpha",
                        0.1f,
                        1
                )
        );
        s.setDuration(DURATION_1);
        s.setInterpolator(interpolator);
        s.addListener(animatorListener);
        s.start();
    }


    /**
     * Carries a prepared argument Bundle and, in runOnResume, shows a new cancelable dialog built
     * from it.
     */
    public final static class ShowDialogAfterResume extends RunnableAfterResume {

        final Bundle args;

        public ShowDialogAfterResume(final Bundle args, BaseActivity activity) {
            super(activity);
            this.args = args;
        }

        @Override
        public void runOnResume(BaseActivity activity) {
            OpenEditDialogFragment fragment = new OpenEditDialogFragment();
            fragment.setArguments(this.args);
            fragment.setCancelable(true);
            // Uses TAG so the fragment can be found in the support fragment manager.
            fragment.show(activity.getSupportFragmentManager(), OpenEditDialogFragment.TAG);
        }
    }

    /**
     * Success path of the permission check. It turns the PermissionControl arguments into the
     * Bundle that onCreate reads.
     */
    public final static class OpenEditActionable implements PermissionControl.Actionable {
        @Override
        public void run(final PermissionControl control) {
            Bundle args = new Bundle();
            args.putSerializable(KEY_OPEN_EDIT, (Serializable) control.arg(KEY_OPEN_EDIT));

            String photoId = (String) control.arg(KEY_PHOTO_ID);
            // An empty or null id is left out, so onCreate reads null for it.
            if (!TextUtils.isEmpty(photoId)) {
                args.putString(KEY_PHOTO_ID, photoId);
            }

            int[] p = (int[]) control.arg(KEY_OPEN_EDIT_BUTTON_POSITION);
            // The int[4] from show() is turned back into a Rect of left, top, right, bottom.
            Rect openEditButtonPosition = new Rect(p[0], p[1], p[2], p[3]);
            args.putParcelable(KEY_OPEN_EDIT_BUTTON_POSITION, openEditButtonPosition);
            new ShowDialogAfterResume(args, control.activity).run();

            // App.rollCheck(true) is called only when the permission was missing before this
            // check.
            if (control.state.wasPermissionAbsent) {
                App.rollCheck(true);
            }
        }
    }
}
