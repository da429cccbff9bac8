/*
 * Binds CarouselMissionHolder's logo, backdrop, overlay, title, host, status, time and spacer
 * views. A click on the backdrop goes to onBackdropTap. unbind resets all eight fields and removes
 * the backdrop listener, and throws on a repeated call.
 */
package com.obvitro.holders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.ui.view.AdvImageView;

public final class CarouselMissionHolder_ViewBinding implements Unbinder {
  private CarouselMissionHolder target;

  private View view2131296322;

  @UiThread
  public CarouselMissionHolder_ViewBinding(final CarouselMissionHolder target, View source) {
    this.target = target;

    View view;
    // A view missing or of the wrong type throws at bind time, so a layout without mission_logo
    // fails at once.
    target.logo = Utils.findRequiredViewAsType(source, R.id.mission_logo, "field 'logo'", ImageView.class);
    // The backdrop is one view used both as the field and as the click target.
    view = Utils.findRequiredView(source, R.id.backdrop, "field 'backdrop' and method 'onBackdropTap'");
    // The backdrop is cast to AdvImageView rather than a plain ImageView, so the layout must use
    // that class.
    target.backdrop = Utils.castView(view, R.id.backdrop, "field 'backdrop'", AdvImageView.class);
    view2131296322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackdropTap(p0);
      }
    });
    // backdropOverlay and space are kept as plain Views with no cast.
    target.backdropOverlay = Utils.findRequiredView(source, R.id.backdrop_overlay, "field 'backdropOverlay'");
    target.title = Utils.findRequiredViewAsType(source, R.id.mission_title, "field 'title'", TextView.class);
    target.host = Utils.findRequiredViewAsType(source, R.id.mission_host, "field 'host'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.mission_status, "field 'status'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.mission_time, "field 'time'", TextView.class);
    target.space = Utils.findRequiredView(source, R.id.space, "field 'space'");
  }

  @Override
  public void unbind() {
    // The target is copied so this.target can be cleared before its fields are reset.
    CarouselMissionHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.backdrop = null;
    target.backdropOverlay = null;
    target.title = null;
    target.host = null;
    target.status = null;
    target.time = null;
    target.space = null;

    // The listener is removed through the stored view, since target.backdrop is already null by
    // this point.
    view2131296322.setOnClickListener(null);
    view2131296322 = null;
  }
}
