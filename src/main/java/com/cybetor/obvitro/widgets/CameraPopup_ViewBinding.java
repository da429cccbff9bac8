/*
 * Looks up eleven views of CameraPopup by id in source, stores them in its fields, and clears
 * those fields again in unbind. No click listeners are set in this class. Every lookup is
 * required: a missing id stops construction with an exception, leaving the fields bound before it
 * set and the rest unset.
 */
package com.cybetor.obvitro.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

/**
 * ButterKnife.bind(this) in CameraPopup binds its views through this class, so every id listed
 * must exist in view_camera_popup.
 */
public class CameraPopup_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null afterwards marks the binding as spent.
     */
    private CameraPopup target;

    public CameraPopup_ViewBinding(final CameraPopup target, View source) {
        this.target = target;
        View view;
        // background and lineSeparator are kept as plain View, so a view of any type fits those
        // ids.
        view = Utils.findRequiredView(source, R.id.background, "field 'background'");
        target.background = view;
        view = Utils.findRequiredView(source, R.id.frame_cancel, "field 'frameCancel'");
        // Plain casts, unlike castView: a view of the wrong type throws a ClassCastException that
        // names no id or field.
        target.frameCancel = (FrameLayout) view;
        view = Utils.findRequiredView(source, R.id.label_recent_photos, "field 'recentPhotos'");
        target.recentPhotos = (TextView) view;
        view = Utils.findRequiredView(source, R.id.previous_photos, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) view;
        view = Utils.findRequiredView(source, R.id.button_camera, "field 'btnCamera'");
        target.btnCamera = (Button) view;
        view = Utils.findRequiredView(source, R.id.line_separator, "field 'lineSeparator'");
        target.lineSeparator = view;
        view = Utils.findRequiredView(source, R.id.button_gallery, "field 'btnGallery'");
        target.btnGallery = (Button) view;
        view = Utils.findRequiredView(source, R.id.frame_photo_options, "field 'framePhotoOptions'");
        target.framePhotoOptions = (LinearLayout) view;
        view = Utils.findRequiredView(source, R.id.triangle, "field 'triangle'");
        target.triangle = (ImageView) view;
        view = Utils.findRequiredView(source, R.id.frame_options_triangle, "field 'frameOptionsTriangle'");
        // The id must hold CameraPopup's own MaxWidthLinearLayout, not an ordinary LinearLayout,
        // or this cast fails.
        target.frameOptionsTriangle = (CameraPopup.MaxWidthLinearLayout) view;
        view = Utils.findRequiredView(source, R.id.frame_cancel_image, "field 'frameCancelImage'");
        target.frameCancelImage = (ImageView) view;
    }

    /**
     * Nulls all eleven fields in the order they were bound; calling it twice throws, because the
     * first call cleared target.
     */
    @Override public void unbind() {
        CameraPopup target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.background = null;
        target.frameCancel = null;
        target.recentPhotos = null;
        target.recyclerView = null;
        target.btnCamera = null;
        target.lineSeparator = null;
        target.btnGallery = null;
        target.framePhotoOptions = null;
        target.triangle = null;
        target.frameOptionsTriangle = null;
        target.frameCancelImage = null;
    }
}
