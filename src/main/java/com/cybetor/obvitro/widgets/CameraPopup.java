/*
 * A full-screen overlay that lets the user pick where a photo comes from: the camera, the gallery,
 * or a thumbnail in a horizontal strip of recent photos. The layout is inflated and bound in the
 * constructors, and each layout pass rebuilds a staggered open animation from the measured view
 * sizes. hide() shrinks the panel and, once that animation ends, builds an Intent for the chosen
 * source and passes it to the listener. The state field ties together key handling, clicks, both
 * animations and setInitialConditions. A show() call made before the first layout is deferred
 * through showPopupAsap and replayed when the animation is built.
 */
package com.cybetor.obvitro.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.PhotoProcessStart;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.CameraFragment;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.FileUtils;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.List;

/**
 * The popup is its own click listener for the background, the cancel frame and both buttons, and
 * maps each to a hide action code.
 */
public class CameraPopup extends RelativeLayout implements View.OnClickListener {
    /**
     * MODE_BOTTOM anchors the panel above the cancel frame with the triangle showing; MODE_CENTER
     * centres it and hides the triangle and cancel image.
     */
    public static final int MODE_BOTTOM = 0;
    public static final int MODE_CENTER = 1;

    // states
    private static final int DIALOG_STATE_CLOSED = 0;
    /**
     * OPENING is set by the open animation's start callback and becomes OPENED only if it is still
     * OPENING at the end, so a hide that sets CLOSING mid-animation is not overwritten.
     */
    private static final int DIALOG_STATE_OPENING = 1;
    private static final int DIALOG_STATE_CLOSING = 2;
    private static final int DIALOG_STATE_OPENED = 3;

    // animation parameters
    private static final int MAX_WIDTH_DP = 424;
    /**
     * Used for the background and cancel fades and for the hide shrink.
     */
    public static final int DURATION = 150; // duration in ms
    /**
     * D_ values are durations and O_ values are start delays of the open animation, in ms. For
     * example, the camera button starts at 225 and runs 175, ending at 400; the gallery button
     * ends at 265 + 175 = 440, the latest of all.
     */
    private static final int D_FRAME = 225;
    private static final int O_FRAME = 75;
    private static final int D_TRIANGLE = 75;
    private static final int D_PHOTOS = 112;
    private static final int O_PHOTOS = 187;
    private static final int D_RECENT = 56;
    private static final int O_RECENT = 255;
    private static final int D_BTNS = 175;
    private static final int D_LINE = 125;
    private static final int O_LINE = 245;
    private static final int O_BTN_CAM = 225;
    private static final int O_BTN_GAL = 265;

    // style
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    /**
     * Tension 1 lets the panel scale slightly past full size before settling back.
     */
    private static final Interpolator FUN_INTERPOLATOR = new OvershootInterpolator(1.f);

    @BindView(R.id.frame_cancel)
    FrameLayout frameCancel;
    @BindView(R.id.background)
    View background;
    @BindView(R.id.label_recent_photos)
    TextView recentPhotos;
    @BindView(R.id.previous_photos)
    RecyclerView recyclerView;
    @BindView(R.id.button_camera)
    Button btnCamera;
    @BindView(R.id.line_separator)
    View lineSeparator;
    @BindView(R.id.button_gallery)
    Button btnGallery;

    @BindView(R.id.frame_photo_options)
    LinearLayout framePhotoOptions;
    @BindView(R.id.triangle)
    ImageView triangle;
    @BindView(R.id.frame_options_triangle)
    MaxWidthLinearLayout frameOptionsTriangle;

    @BindView(R.id.frame_cancel_image)
    ImageView frameCancelImage;

    private OnOptionSelectedListener listener;
    private AnimatorSet openAnimation;
    /**
     * Holds one of the four DIALOG_STATE values; setState only ever stores CLOSED, OPENED or a
     * value outside those codes.
     */
    private int state = DIALOG_STATE_CLOSED;
    /**
     * Created on the first layout, because its thumbnail height comes from the measured strip.
     */
    private PhotosAdapter adapter;
    private int mode = MODE_BOTTOM;
    /**
     * Set by a thumbnail click just before hide(3) and read in the close callback, so both must
     * come from the same click.
     */
    private String selectedFile;
    private int selectedFilePosition;
    /**
     * Set when show() runs before the open animation exists; consumed at the end of
     * setupShowAnimation.
     */
    private boolean showPopupAsap = false;


    public CameraPopup(Context context) {
        super(context);
        init(context);
    }

    public CameraPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflating must come before ButterKnife.bind, because the bound views live in the inflated
     * layout. Focusable-in-touch-mode lets requestFocus succeed, so onKeyDown sees the back key.
     * Turning off child clipping lets scaled-up children draw past their parent's bounds.
     */
    private void init(Context context) {
        setFocusableInTouchMode(true);
        setClipChildren(false);
        LayoutInflater.from(context).inflate(R.layout.view_camera_popup, this, true);
        ButterKnife.bind(this);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        frameCancel.setOnClickListener(this);
        background.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnGallery.setOnClickListener(this);

        // Animates layout changes inside this view, such as setHasRecents showing or removing the
        // strip.
        setLayoutTransition(new LayoutTransition());
    }

    /**
     * Runs on every layout pass. Each pass resets the views to the start values for the current
     * state and rebuilds openAnimation, so pivots and the frame scale follow the latest sizes.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (recyclerView.getAdapter() == null) {
            // The strip's laid-out height becomes the fixed thumbnail height for the adapter's
            // lifetime.
            recyclerView.setAdapter(adapter = new PhotosAdapter(recyclerView.getHeight()));
        }
        setInitialConditions();
        // This must run after setInitialConditions, since it may call show(), which starts
        // animators from the values just set.
        setupShowAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when fully open; during opening or closing it falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && state == DIALOG_STATE_OPENED) {
            hide(0);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.background:
            case R.id.frame_cancel:
                hide(0);
                break;
            case R.id.button_camera:
                hide(2);
                break;
            case R.id.button_gallery:
                hide(1);
                break;
        }
    }


    /**
     * Until the first layout has built openAnimation, the call is only remembered. Otherwise
     * setInitialConditions snaps the views to their hidden start values, but only while the state
     * is CLOSED.
     */
    public void show() {
        if (openAnimation == null) {
            showPopupAsap = true;
        } else {
            Track.event("access camera dialog");
            setInitialConditions();
            setVisibility(VISIBLE);
            openAnimation.start();
            fadeAnimation(background, true);
            fadeAnimation(frameCancel, true);
        }

    }

    // action: 0 = dismiss, 1 = gallery, 2 = camera, 3 = selected recent photo
    private void hide(final int action) {

        // The whole close sequence runs only when Debounce.d returns false for the "click" key;
        // otherwise state and views are left untouched.
        if (!Debounce.d("click", 333)) {
            state = DIALOG_STATE_CLOSING;
            fadeAnimation(background, false);
            fadeAnimation(frameCancel, false);
            CameraFragment.showCamera();

            // Collapses the panel toward the bottom-centre pivot set in setupShowAnimation while
            // fading it.
            frameOptionsTriangle
                    .animate()
                    .alpha(0)
                    .scaleX(0)
                    .scaleY(0)
                    .setDuration(DURATION)
                    .setInterpolator(ACCELERATE_INTERPOLATOR)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A second Debounce.d check; if it returns true, none of the end
                            // handling runs, including the reset to CLOSED.
                            if (!Debounce.d("onAnimationEnd", 300)) {
                                // The open animation never touches frameOptionsTriangle, so its
                                // alpha and scale are restored here or the next open would stay
                                // invisible.
                                state = DIALOG_STATE_CLOSED;
                                setVisibility(INVISIBLE);
                                frameOptionsTriangle.setAlpha(1.0f);
                                frameOptionsTriangle.setScaleX(1.0f);
                                frameOptionsTriangle.setScaleY(1.0f);

                                Intent intent = null;
                                Object cameraData = null;
                                // Fetched once and passed to whichever intent is built; it stays
                                // null when no listener is set.
                                if (CameraPopup.this.listener != null) {
                                    cameraData = CameraPopup.this.listener.getCameraData();
                                }
                                switch (action) {
                                    // Each source passes its own int code to
                                    // PhotoProcessStart.getPhoto as it stands; only the
                                    // recent-photo case sends a file path and a real row index.
                                    case 1:
                                        new Track.Event("start upload").param("source", "gallery").param("row_index", "not_available").gesture(1).send();
                                        intent = PhotoProcessStart.getPhoto(getContext(), 5, cameraData, null);
                                        Log.d(CameraPopup.this, "Starting gallery");
                                        break;
                                    case 2:
                                        new Track.Event("start upload").param("source", "camera").param("row_index", "not_available").gesture(1).send();
                                        intent = PhotoProcessStart.getPhoto(getContext(), 4, cameraData, null);
                                        Log.d(CameraPopup.this, "Starting camera");
                                        break;
                                    case 3:
                                        new Track.Event("start upload").param("source", "strip").param("row_index", selectedFilePosition).gesture(1).send();
                                        intent = PhotoProcessStart.getPhoto(getContext(), 6, cameraData, selectedFile);
                                        Log.d(CameraPopup.this, "Starting file");
                                        break;
                                    // Dismiss falls through to the default break, so no intent is
                                    // built and onOptionSelected is not called.
                                    case 0:
                                        Track.event("dismiss camera dialog");
                                        if (CameraPopup.this.listener != null) {
                                            CameraPopup.this.listener.onDismissCamera();
                                        }
                                    default:
                                        break;
                                }

                                // Only actions 1 to 3 produce an intent, and it is dropped when no
                                // listener is set.
                                if (intent != null && CameraPopup.this.listener != null) {
                                    CameraPopup.this.listener.onOptionSelected(intent);
                                }
                            }
                        }
                    })
                    .start();
        }
    }

    public int getState() {
        return this.state;
    }

    /**
     * External codes are remapped: 1 becomes OPENED (3) and 2 becomes CLOSED (0), so setState(2)
     * closes the popup. Other values are stored unchanged. The views are then snapped to match
     * without animating.
     */
    public void setState(int s) {
        if (s == 1) s = DIALOG_STATE_OPENED;
        else if (s == 2) s = DIALOG_STATE_CLOSED;

        this.state = s;
        setInitialConditions();
    }

    /**
     * Returns early when the mode is unchanged; because mode starts as MODE_BOTTOM, an initial
     * bottom call keeps the layout's own params. Fresh params are built each time, so rules from
     * the previous mode never accumulate.
     */
    public void setDialogMode(int mode) {
        if (mode == this.mode) return;
        this.mode = mode;

        RelativeLayout.LayoutParams lp = frameOptionsBaseLayoutParams();
        if (mode == MODE_CENTER) {
            triangle.setVisibility(GONE);
            frameCancelImage.setVisibility(GONE);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            triangle.setVisibility(VISIBLE);
            frameCancelImage.setVisibility(VISIBLE);
            lp.addRule(RelativeLayout.ABOVE, R.id.frame_cancel);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        frameOptionsTriangle.setLayoutParams(lp);
    }

    /**
     * Match-parent width with the shared margins; the width is still capped by
     * MaxWidthLinearLayout.onMeasure.
     */
    private RelativeLayout.LayoutParams frameOptionsBaseLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_big);
        lp.leftMargin = lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_form);
        return lp;
    }

    /**
     * Pivots sit at the bottom centre, so the triangle and panel grow upward from their base.
     * Every animator runs from the current value, set by setInitialConditions, to 1. The buttons
     * go 1 → 1.1 → 1 for a pop.
     */
    private void setupShowAnimation() { // show!
        triangle.setPivotX(triangle.getWidth() / 2);
        triangle.setPivotY(triangle.getHeight());
        framePhotoOptions.setPivotX(framePhotoOptions.getWidth() / 2);
        framePhotoOptions.setPivotY(framePhotoOptions.getHeight());
        frameOptionsTriangle.setPivotX(frameOptionsTriangle.getWidth() / 2);
        frameOptionsTriangle.setPivotY(frameOptionsTriangle.getHeight());

        // the animations
        ObjectAnimator aTriangleX = ObjectAnimator.ofFloat(triangle, "scaleX", 1).setDuration(D_TRIANGLE);
        ObjectAnimator aTriangleY = ObjectAnimator.ofFloat(triangle, "scaleY", 1).setDuration(D_TRIANGLE);
        ObjectAnimator aFrameX = ObjectAnimator.ofFloat(framePhotoOptions, "scaleX", 1).setDuration(D_FRAME);
        ObjectAnimator aFrameY = ObjectAnimator.ofFloat(framePhotoOptions, "scaleY", 1).setDuration(D_FRAME);
        aFrameX.setInterpolator(FUN_INTERPOLATOR);
        aFrameY.setInterpolator(FUN_INTERPOLATOR);
        aFrameX.setStartDelay(O_FRAME);
        aFrameY.setStartDelay(O_FRAME);
        ObjectAnimator aAlphaPhotos = ObjectAnimator.ofFloat(recyclerView, "alpha", 1).setDuration(D_PHOTOS);
        aAlphaPhotos.setStartDelay(O_PHOTOS);
        ObjectAnimator aAlphaRecent = ObjectAnimator.ofFloat(recentPhotos, "alpha", 1).setDuration(D_RECENT);
        aAlphaRecent.setStartDelay(O_RECENT);
        ObjectAnimator aAlphaBtCam = ObjectAnimator.ofFloat(btnCamera, "alpha", 1).setDuration(D_BTNS);
        aAlphaBtCam.setStartDelay(O_BTN_CAM);
        aAlphaBtCam.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator aPopBtCamX = ObjectAnimator.ofFloat(btnCamera, "scaleX", 1, 1.1f, 1).setDuration(D_BTNS);
        aPopBtCamX.setStartDelay(O_BTN_CAM);
        aPopBtCamX.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator aPopBtCamY = ObjectAnimator.ofFloat(btnCamera, "scaleY", 1, 1.1f, 1).setDuration(D_BTNS);
        aPopBtCamY.setStartDelay(O_BTN_CAM);
        aPopBtCamY.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator aAlphaSeparator = ObjectAnimator.ofFloat(lineSeparator, "alpha", 1).setDuration(D_LINE);
        aAlphaSeparator.setStartDelay(O_LINE);
        aAlphaSeparator.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator aAlphaBtGal = ObjectAnimator.ofFloat(btnGallery, "alpha", 1).setDuration(D_BTNS);
        aAlphaBtGal.setStartDelay(O_BTN_GAL);
        aAlphaBtGal.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator aPopBtGalX = ObjectAnimator.ofFloat(btnGallery, "scaleX", 1, 1.1f, 1).setDuration(D_BTNS);
        aPopBtGalX.setStartDelay(O_BTN_GAL);
        aPopBtGalX.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator aPopBtGalY = ObjectAnimator.ofFloat(btnGallery, "scaleY", 1, 1.1f, 1).setDuration(D_BTNS);
        aPopBtGalY.setStartDelay(O_BTN_GAL);
        aPopBtGalY.setInterpolator(ACCELERATE_INTERPOLATOR);

        // link them up all together
        openAnimation = new AnimatorSet();
        // All animators start together; the stagger comes only from their start delays.
        openAnimation.playTogether(aTriangleX, aTriangleY, aFrameX, aFrameY, aAlphaPhotos, aAlphaRecent,
                aAlphaBtCam, aAlphaSeparator, aAlphaBtGal, aPopBtCamX, aPopBtCamY, aPopBtGalX, aPopBtGalY);
        openAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Image requests tagged "picasso_tag" are paused for the whole animation and
                // resumed at its end.
                state = DIALOG_STATE_OPENING;
                Picasso.with(App.the()).pauseTag("picasso_tag");
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (state == DIALOG_STATE_OPENING) state = DIALOG_STATE_OPENED;
                if (adapter != null) {
                    // The recent-photo list is refetched after each open, so it reflects photos
                    // taken since the last open.
                    adapter.loadData();
                }
                Picasso.with(App.the()).resumeTag("picasso_tag");
                requestFocus();
            }
        });

        // Replays a show() that arrived before the first layout.
        if (showPopupAsap) {
            showPopupAsap = false;
            show();
        }
    }

    /**
     * The start alpha is set explicitly, so each fade runs the full 0↔1 range even if a previous
     * fade was cut short.
     */
    private void fadeAnimation(View v, boolean fadein) { //true = in, else out
        v.setAlpha(fadein ? 0.0f : 1.0f);
        v.animate().alpha(fadein ? 1.0f : 0.0f).setDuration(DURATION).setInterpolator(fadein ? LINEAR_INTERPOLATOR : ACCELERATE_INTERPOLATOR).start();
    }

    /**
     * Only CLOSED and OPENED states change anything; OPENING and CLOSING leave the views as the
     * running animation has them.
     */
    private void setInitialConditions() {
        if (state == DIALOG_STATE_CLOSED) { // closed invisible
            setVisibility(INVISIBLE);
            triangle.setScaleX(0f);
            triangle.setScaleY(0f);
            // The panel starts as wide as the triangle is tall relative to the panel. For example,
            // a 20 px triangle and a 200 px panel give scaleX 0.1 with scaleY 0.
            final float frameScale = (float) triangle.getHeight() / framePhotoOptions.getHeight();
            framePhotoOptions.setScaleX(frameScale);
            framePhotoOptions.setScaleY(0f);
            recyclerView.setAlpha(0.0f);
            recentPhotos.setAlpha(0.0f);
            btnCamera.setAlpha(0.0f);
            lineSeparator.setAlpha(0.0f);
            btnGallery.setAlpha(0.0f);

            // scroll the recent photos back to the start
            if (recyclerView.getChildAt(0) != null && recyclerView.getChildPosition(recyclerView.getChildAt(0)) > 1) {
                recyclerView.scrollToPosition(0);
            }
        } else if (state == DIALOG_STATE_OPENED) { // opened visible
            setVisibility(VISIBLE);
            triangle.setScaleX(1f);
            triangle.setScaleY(1f);
            framePhotoOptions.setScaleX(1f);
            framePhotoOptions.setScaleY(1f);
            recyclerView.setAlpha(1.0f);
            recentPhotos.setAlpha(1.0f);
            btnCamera.setAlpha(1.0f);
            lineSeparator.setAlpha(1.0f);
            btnGallery.setAlpha(1.0f);
            requestFocus();
        }
    }

    /**
     * GONE removes the label and strip from layout when there are no recent photos.
     */
    private void setHasRecents(boolean hasRecents) {
        recentPhotos.setVisibility(hasRecents ? VISIBLE : GONE);
        recyclerView.setVisibility(hasRecents ? VISIBLE : GONE);
    }

    public void setListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Binds recent-photo paths to image views and routes a thumbnail click into hide(3); it starts
     * loading the list as soon as it is constructed.
     */
    private class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> implements View.OnClickListener {
        private List<String> imageFileNames;
        private final int height;
        ResizeTransformation resizeTransformation;

        private PhotosAdapter(int targetHeight) {
            this.height = targetHeight;
            loadData();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.camdialog_adapter, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Path and index are kept on the holder so the click handler can read them back
            // through the view's tag.
            viewHolder.filePath = imageFileNames.get(i);
            viewHolder.position = i;

            // One transformation is created lazily and reused for every thumbnail, so all share
            // the same cache key.
            if (resizeTransformation == null) {
                resizeTransformation = new ResizeTransformation(height);
            }
            // The tag ties these requests to the pause and resume calls in the open animation.
            Picasso.with(App.the()).load(new File(viewHolder.filePath)).tag("picasso_tag").noFade()
                    .transform(resizeTransformation).config(App.BITMAP_CONFIG).priority(Picasso.Priority.HIGH).into(viewHolder.img);
        }

        @Override
        public int getItemCount() {
            // Reports 0 until the first background load delivers a list, or when that list is
            // null.
            return imageFileNames == null ? 0 : imageFileNames.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            PressStateImageView img;
            String filePath;
            int position;

            public ViewHolder(View itemView) {
                super(itemView);
                img = (PressStateImageView) itemView;
                img.setOnClickListener(PhotosAdapter.this);
                // The holder is stored as the view's tag so the adapter's single click listener
                // can find the path and position.
                img.setTag(this);
            }
        }

        @Override
        public void onClick(View v) {
            ViewHolder h = (ViewHolder) v.getTag();
            selectedFile = h.filePath;
            selectedFilePosition = h.position;
            CameraPopup.this.hide(3);
        }

        /**
         * Fetches the path list on a background thread, with 10 passed to FileUtils. The list is
         * swapped in on the main thread, and a null or empty result hides the strip.
         */
        private void loadData() {
            new AsyncTask<Void, Void, List<String>>() {
                @Override
                protected List<String> doInBackground(Void... params) {
                    return FileUtils.getLastPhotosExcludeObviTroFolder(10);
                }

                @Override
                protected void onPostExecute(List<String> strings) {
                    super.onPostExecute(strings);
                    imageFileNames = strings;
                    setHasRecents(imageFileNames != null && imageFileNames.size() > 0);
                    notifyDataSetChanged();
                }
            }.execute();
        }

    }

    /**
     * Scales a bitmap to a fixed height and keeps its aspect ratio. For example, 4000×3000 at
     * height 150 gives 4000 × 150 / 3000 = 200 px wide.
     */
    static class ResizeTransformation implements Transformation {
        final int height;

        ResizeTransformation(int h) {
            height = h;
        }

        @Override
        public Bitmap transform(Bitmap src) {
            if (src == null) return null;

            final int width = (int) ((float) src.getWidth() * (float) height / (float) src.getHeight());
            // A zero height, which happens when the strip had no height at creation, or a width
            // that rounds to 0, returns the source unscaled.
            if (width <= 0 || height <= 0) return src;
            Bitmap result = Bitmap.createScaledBitmap(src, width, height, true);
            // The source is recycled only when a new bitmap was produced, so the returned bitmap
            // is never recycled.
            if (result != src) {
                src.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The height is part of the key, so results for different heights are cached apart.
            return "fixed_height" + height;
        }
    }

    /**
     * onDismissCamera fires only for a dismiss, onOptionSelected only for a built intent, and
     * getCameraData is read once per close.
     */
    public interface OnOptionSelectedListener {
        public void onDismissCamera();

        public void onOptionSelected(Intent intent);

        public Object getCameraData();
    }

    /**
     * Caps the width at MAX_WIDTH_DP converted with Tools.dp2px, except in the layout editor where
     * the cap is 0 and skipped. For example, if the cap is 848 px and the spec offers 1080, the
     * spec becomes 848 with its mode kept; a smaller spec is left alone.
     */
    public static class MaxWidthLinearLayout extends LinearLayout {

        public MaxWidthLinearLayout(Context context) {
            super(context);
        }

        public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MaxWidthLinearLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int parentWidth = isInEditMode() ? 0 : Tools.dp2px(MAX_WIDTH_DP);
            int currentWidthSpec = MeasureSpec.getSize(widthMeasureSpec);
            if (parentWidth > 0 && parentWidth < currentWidthSpec) {
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, widthMode);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
