/*
 * Finds each required child of the inflated camera layout, casts it to its field type and stores
 * it on the CameraLayout. It then gives five clickable views a debouncing listener that forwards
 * to target.onClick. unbind reverses the field assignments and clears target, so a second call
 * throws.
 */
package com.cybetor.obvitro.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.widgets.CameraPopup.MaxWidthLinearLayout;

/**
 * Binds CameraLayout's fields by id. It assigns them directly, so those fields can't be private.
 * ButterKnife.bind in onPostInflate runs it.
 */
public class CameraLayout_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null marks the binding as cleared.
   */
  private CameraLayout target;

  public CameraLayout_ViewBinding(final CameraLayout target, View source) {
    this.target = target;
    // Reused for every lookup, and each field is set from it right after its own findRequiredView.
    View view;
    // findRequiredView fails, naming the quoted field, when the layout lacks the id. Every view
    // bound here is required.
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout_label_recent_photos, "field 'labelRecentPhotos'");
    // castView fails, naming the field, when the view under this id is not a TextView.
    target.labelRecentPhotos = Utils.castView(view, R.id.screen_layout_camera_layout_label_recent_photos, "field 'labelRecentPhotos'", TextView.class);
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout_recycler_previous_photos, "field 'recycler'");
    target.recycler = Utils.castView(view, R.id.screen_layout_camera_layout_recycler_previous_photos, "field 'recycler'", RecyclerView.class);
    // The description names both the field and onClick because this id feeds both.
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout_button_camera, "field 'btnCamera' and method 'onClick'");
    target.btnCamera = Utils.castView(view, R.id.screen_layout_camera_layout_button_camera, "field 'btnCamera'", Button.class);
    // All five clickable views call the same onClick. It switches on the view id and applies its
    // own Debounce check on top of this listener.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        // DebouncingOnClickListener drops clicks that arrive before it re-enables after the
        // previous one.
        @Override public void doClick(
          View p0
        ) {
          // The listener captures the final target parameter, not the field, so clicks still reach
          // the CameraLayout after unbind nulls this.target.
          target.onClick(
            p0
          );
        }
      });
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout_line_separator, "field 'lineSeparator'");
    // lineSeparator and popupBackground are declared as plain View, so they need no cast.
    target.lineSeparator = view;
    // A new listener instance per view, though each forwards to the same method.
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout_button_gallery, "field 'btnGallery' and method 'onClick'");
    target.btnGallery = Utils.castView(view, R.id.screen_layout_camera_layout_button_gallery, "field 'btnGallery'", Button.class);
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
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout_no_triangle, "field 'frameNoTriangle'");
    target.frameNoTriangle = Utils.castView(view, R.id.screen_layout_camera_layout_no_triangle, "field 'frameNoTriangle'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout_triangle, "field 'triangle'");
    target.triangle = Utils.castView(view, R.id.screen_layout_camera_layout_triangle, "field 'triangle'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout_popup_frame, "field 'popupFrame'");
    // The cast names the nested CameraPopup.MaxWidthLinearLayout, so a plain LinearLayout under
    // this id would fail the cast.
    target.popupFrame = Utils.castView(view, R.id.screen_layout_camera_layout_popup_frame, "field 'popupFrame'", MaxWidthLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout_coachmark_stub_background, "field 'viewStubBg'");
    // Both coachmark ids must still resolve to the ViewStub objects themselves when binding runs.
    target.viewStubBg = Utils.castView(view, R.id.screen_layout_camera_layout_coachmark_stub_background, "field 'viewStubBg'", ViewStub.class);
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout_coachmark_stub_bar, "field 'viewStubBar'");
    target.viewStubBar = Utils.castView(view, R.id.screen_layout_camera_layout_coachmark_stub_bar, "field 'viewStubBar'", ViewStub.class);
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout_button_close, "field 'btnClose' and method 'onClick'");
    // btnClose and btnOpen are ImageViews, not Buttons, yet get the same click forwarding.
    target.btnClose = Utils.castView(view, R.id.screen_layout_camera_layout_button_close, "field 'btnClose'", ImageView.class);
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
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout_button_open, "field 'btnOpen' and method 'onClick'");
    target.btnOpen = Utils.castView(view, R.id.screen_layout_camera_layout_button_open, "field 'btnOpen'", ImageView.class);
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
    // progress is bound as a ProgressBar and gets no listener.
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout_progress, "field 'progress'");
    target.progress = Utils.castView(view, R.id.screen_layout_camera_layout_progress, "field 'progress'", ProgressBar.class);
    // The background is both a field and a click target, so a tap on it reaches onClick like the
    // buttons.
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout_popup_background, "field 'popupBackground' and method 'onClick'");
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
  @Override public void unbind() {
    // Kept in a local so the fields can still be nulled after this.target is cleared.
    CameraLayout target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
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
