package com.cybetor.obvitro.widgets;

import android.view.View;

import butterknife.ButterKnife;

import com.cybetor.obvitro.R;

/**
 * Binds CameraLayout's fields by id. It assigns them directly, so those fields can't be private.
 * ButterKnife.bind in onPostInflate runs it.
 */
public class CameraLayout$$ViewBinder<T extends com.cybetor.obvitro.widgets.CameraLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the layout lacks the id. Every view
    // bound here is required.
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout_label_recent_photos, "field 'labelRecentPhotos'");
    target.labelRecentPhotos = finder.castView(view, R.id.screen_layout_camera_layout_label_recent_photos, "field 'labelRecentPhotos'");
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout_recycler_previous_photos, "field 'recycler'");
    target.recycler = finder.castView(view, R.id.screen_layout_camera_layout_recycler_previous_photos, "field 'recycler'");
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout_button_camera, "field 'btnCamera' and method 'onClick'");
    target.btnCamera = finder.castView(view, R.id.screen_layout_camera_layout_button_camera, "field 'btnCamera'");
    // All five clickable views call the same onClick. It switches on the view id and applies its
    // own Debounce check on top of this listener.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout_line_separator, "field 'lineSeparator'");
    // lineSeparator and popupBackground are declared as plain View, so they need no cast.
    target.lineSeparator = view;
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout_button_gallery, "field 'btnGallery' and method 'onClick'");
    target.btnGallery = finder.castView(view, R.id.screen_layout_camera_layout_button_gallery, "field 'btnGallery'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout_no_triangle, "field 'frameNoTriangle'");
    target.frameNoTriangle = finder.castView(view, R.id.screen_layout_camera_layout_no_triangle, "field 'frameNoTriangle'");
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout_triangle, "field 'triangle'");
    target.triangle = finder.castView(view, R.id.screen_layout_camera_layout_triangle, "field 'triangle'");
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout_popup_frame, "field 'popupFrame'");
    target.popupFrame = finder.castView(view, R.id.screen_layout_camera_layout_popup_frame, "field 'popupFrame'");
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout_coachmark_stub_background, "field 'viewStubBg'");
    target.viewStubBg = finder.castView(view, R.id.screen_layout_camera_layout_coachmark_stub_background, "field 'viewStubBg'");
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout_coachmark_stub_bar, "field 'viewStubBar'");
    target.viewStubBar = finder.castView(view, R.id.screen_layout_camera_layout_coachmark_stub_bar, "field 'viewStubBar'");
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout_button_close, "field 'btnClose' and method 'onClick'");
    target.btnClose = finder.castView(view, R.id.screen_layout_camera_layout_button_close, "field 'btnClose'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout_button_open, "field 'btnOpen' and method 'onClick'");
    target.btnOpen = finder.castView(view, R.id.screen_layout_camera_layout_button_open, "field 'btnOpen'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout_progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.screen_layout_camera_layout_progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout_popup_background, "field 'popupBackground' and method 'onClick'");
    target.popupBackground = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(
            p0
          );
        }
      });
  }

  /**
   * Nulls every bound field. In dialogOnlyMode, onPostInflate has already nulled some of these
   * itself.
   */
  @Override public void unbind(T target) {
    target.labelRecentPhotos = null;
    target.recycler = null;
    target.btnCamera = null;
    target.lineSeparator = null;
    target.btnGallery = null;
    target.frameNoTriangle = null;
    target.triangle = null;
    target.popupFrame = null;
    target.viewStubBg = null;
    target.viewStubBar = null;
    target.btnClose = null;
    target.btnOpen = null;
    target.progress = null;
    target.popupBackground = null;
  }
}
