/*
 * Needs an UploadSpec in its intent and closes at once without one. The photo is decoded at
 * reduced size into a GL renderer, and the two strips report picks through onItemSelected, which
 * redraws the preview with the pair of filter and frame selected at that moment. The unlock marker
 * file decides whether locked filters are offered, and the check is repeated on resume. Next hands
 * the spec, now carrying the filtered file's path, to the upload screen and closes this one.
 */
package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cybetor.obvitro.adapter.PhotofilteringAdapter;
import com.cybetor.obvitro.gl.GLSurfaceView;
import com.cybetor.obvitro.gl.GlRenderer2;
import com.cybetor.obvitro.gl.Shader;
import com.cybetor.obvitro.utils.FileUtils;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.widgets.CoachmarkPhotofiltering;
import com.cybetor.obvitro.widgets.PhotofilteringSwipeDetector;
import com.cybetor.obvitro.widgets.PhotofilteringSwipeView;
import com.obvitro.filters.EffectProcessorService;
import com.obvitro.sdk.Transformation;
import com.obvitro.sdk.UploadSpec;

/**
 * Filtering a photo before its upload: a preview drawn through the chosen filter and frame
 * (OpenGL ES 2), the filter strip (swipe sideways on the preview) and the frame strip (swipe up or
 * down). Next has {@link EffectProcessorService} write the filtered file and goes on to the
 * upload at once. The locked filters open the filter unlock. "Try this edit" preselects the edit's
 * filter. The first time, a coach mark shows the sideways swipe, then the vertical one.
 */
public class PhotoFiltering extends Activity implements PhotofilteringAdapter.OnItemSelectedListener {

    /** Debounce key of the editor's start; the photo picker clears it on resume. */
    public static final String DEBOUNCE_KEY = "PhotoFiltering.DEBOUNCE_KEY";

    /**
     * The UploadSpec travels as a Serializable extra.
     */
    static final String KEY_SPEC = "PhotoFiltering.key.spec";
    /**
     * The caller's bundle is passed on unchanged to the upload screen.
     */
    static final String KEY_BUNDLE = "next_activity_extra_bundle";
    /**
     * Whether this file exists decides whether the filter list is built with the locked filters
     * opened.
     */
    static final String UNLOCK_FILE = "PhotoFiltering.UnlockFilter";
    /**
     * The longest side the preview bitmap is decoded toward.
     */
    static final int PREVIEW_SIDE = 1024;
    static final String KEY_COACHMARK_DONE = "PhotoFiltering.coachmarkDone";

    public PhotofilteringAdapter filterAdapter;
    public PhotofilteringAdapter frameAdapter;
    GLSurfaceView preview;
    GlRenderer2 renderer;
    UploadSpec spec;
    CoachmarkPhotofiltering coachmark;

    public static Intent getIntent(Context context, UploadSpec spec, Bundle extra) {
        return new Intent(context, PhotoFiltering.class).putExtra(KEY_SPEC, spec).putExtra(KEY_BUNDLE, extra);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spec = (UploadSpec) getIntent().getSerializableExtra(KEY_SPEC);
        if (spec == null) {
            finish();
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // For a 4000 by 3000 photo, 4000 / 1024 gives 3, which the decoder rounds down to a power
        // of two, 2, giving 2000 by 1500; anything up to 2047 pixels gives 0 and so decodes at
        // full size.
        options.inSampleSize = Math.max(1, Math.max(EffectProcessorService.getBitmapSize(spec.originalFilename).x,
                EffectProcessorService.getBitmapSize(spec.originalFilename).y) / PREVIEW_SIDE);
        // The preview starts with the identity shader, until applyOpenEdit or a pick changes it.
        renderer = new GlRenderer2(this, BitmapFactory.decodeFile(spec.originalFilename, options), Shader.FILTER_NAME_IDENTITY);
        try {
            // Rotates the preview to the photo's EXIF orientation, and to upright when the tag is
            // missing.
            renderer.setExifOrientation(new ExifInterface(spec.originalFilename)
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, GlRenderer2.ORIENTATION_EXIF_UP), false);
        } catch (Exception e) {
            // no EXIF: upright
        }
        preview = new GLSurfaceView(this);
        preview.setEGLContextClientVersion(2);
        preview.setRenderer(renderer);
        // Frames are drawn only on request, so every change of shader has to call requestRender.
        preview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        preview.setOnTouchListener(new PhotofilteringSwipeDetector(this));

        PhotofilteringSwipeView filters = new PhotofilteringSwipeView(this);
        PhotofilteringSwipeView frames = new PhotofilteringSwipeView(this);
        filterAdapter = new PhotofilteringAdapter(filters, this).with(PhotofilteringAdapter.filters(true, Tools.fileExists(UNLOCK_FILE)));
        frameAdapter = new PhotofilteringAdapter(frames, this).with(PhotofilteringAdapter.frames());
        filters.setAdapter(filterAdapter);
        frames.setAdapter(frameAdapter);
        // Has to run after both adapters exist, since it reads and restores both.
        applyOpenEdit();

        Button next = new Button(this);
        next.setText(R.string.next);
        next.setOnClickListener(v -> next());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Full width and zero height with weight 1: the preview takes whatever height the strips
        // and the bar leave.
        root.addView(preview, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(frames, new LinearLayout.LayoutParams(-1, Tools.dp2px(64)));
        root.addView(filters, new LinearLayout.LayoutParams(-1, Tools.dp2px(80)));
        FrameLayout bar = new FrameLayout(this);
        bar.addView(next, new FrameLayout.LayoutParams(-2, -2, Gravity.END));
        root.addView(bar);
        RelativeLayout screen = new RelativeLayout(this);
        screen.addView(root, new RelativeLayout.LayoutParams(-1, -1));
        setContentView(screen);
        // The coach mark shows until a frame pick in its vertical step stores the done flag.
        if (!getSharedPreferences("PhotoFiltering", MODE_PRIVATE).getBoolean(KEY_COACHMARK_DONE, false)) {
            coachmark = new CoachmarkPhotofiltering(screen);
            coachmark.setCurrentMode(CoachmarkPhotofiltering.HORIZONTAL);
        }
    }

    /** The filter and frame of "Try this edit" (transformations named by shader or frame, as OpenEditUtils reads them). */
    private void applyOpenEdit() {
        // Without an open edit the strips keep their default selections.
        if (spec.openEdit == null || spec.openEdit.transformations == null) return;
        for (Transformation t : spec.openEdit.transformations) {
            // Each transformation's type is matched against both strips; it may select a filter, a
            // frame, or nothing.
            if (filterAdapter.findEntityByData(t.type) != null) filterAdapter.restore(t.type);
            if (frameAdapter.findEntityByData(t.type) != null) frameAdapter.restore(t.type);
        }
        // Draws the restored pair once.
        renderer.setShader(filterAdapter.getSelectedEntity().data, frameAdapter.getSelectedEntity().data);
    }

    @Override public Integer onItemSelected(PhotofilteringAdapter.Entity entity, int diff) {
        // A locked filter carries the data "blocked"; it opens the unlock screen and leaves the
        // preview as it is.
        if ("blocked".equals(entity.data)) {
            startActivity(new Intent(this, FilterUnlockActivity.class));
            return null;
        }
        // An entity counts as a frame only if it is in the frame strip's list; while frameAdapter
        // is still null, every pick counts as a filter.
        boolean isFrame = frameAdapter != null && frameAdapter.entities.contains(entity);
        // The coach mark advances only on the gesture it is showing: a filter pick moves
        // HORIZONTAL to VERTICAL, a frame pick moves VERTICAL to OFF. A frame pick during
        // HORIZONTAL changes nothing.
        if (coachmark != null && coachmark.currentMode() == (isFrame ? CoachmarkPhotofiltering.VERTICAL : CoachmarkPhotofiltering.HORIZONTAL)) {
            coachmark.setCurrentMode(isFrame ? CoachmarkPhotofiltering.OFF : CoachmarkPhotofiltering.VERTICAL);
            if (isFrame) getSharedPreferences("PhotoFiltering", MODE_PRIVATE).edit().putBoolean(KEY_COACHMARK_DONE, true).apply();
        }
        // The picked entity replaces one side, and the other strip's current selection is kept.
        renderer.setShader(isFrame ? filterAdapter.getSelectedEntity().data : entity.data,
                isFrame ? entity.data : frameAdapter.getSelectedEntity().data);
        // Needed because the view renders only when dirty.
        preview.requestRender();
        return 0;
    }

    @Override protected void onResume() {
        super.onResume();
        // GLSurfaceView has to be told of the activity's resume and pause to manage its GL thread.
        preview.onResume();
        // back from the unlock: the locked filters may be open now
        if (Tools.fileExists(UNLOCK_FILE) && filterAdapter.findEntityByData("blocked") != null) {
            // Rebuilds the list with the locked filters opened and keeps the current selection;
            // once no "blocked" entry remains, the check above stops further rebuilds.
            filterAdapter.with(PhotofilteringAdapter.filters(true, true), filterAdapter.getSelectedEntity());
        }
    }

    @Override protected void onPause() {
        // The GL view is paused before the activity itself.
        preview.onPause();
        super.onPause();
    }

    void next() {
        String filter = filterAdapter.getSelectedEntity().data, frame = frameAdapter.getSelectedEntity().data;
        // The filtered output gets a fresh file path.
        spec.filteredFilename = FileUtils.getNewPhotoPublicFolder(true).getAbsolutePath();
        // The filtered file is written by the service from the strips' current filter and frame.
        EffectProcessorService.process(this, spec.originalFilename, spec.filteredFilename, filter, frame);
        // Upload reads the spec from its JSON form, as any caller may hand it on
        Intent upload = new Intent().setClassName(this, "com.cybetor.obvitro.Upload")
                .putExtra("upload_spec", spec.toJSON().toString())
                .putExtra(KEY_BUNDLE, getIntent().getBundleExtra(KEY_BUNDLE))
                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // FORWARD_RESULT passes the upload screen's result to whoever started this activity.
        startActivity(upload);
        // Closes this screen, so back from the upload does not return here.
        finish();
    }
}
