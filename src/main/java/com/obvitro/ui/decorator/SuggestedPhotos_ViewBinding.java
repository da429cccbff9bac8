/*
 * Looks up seven child views of a SuggestedPhotos instance in a source view and assigns them to
 * its fields. The recycler, status switcher and group switch are checked against their types.
 * unbind nulls the same fields; no click listeners are attached.
 */
package com.obvitro.ui.decorator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class SuggestedPhotos_ViewBinding implements Unbinder {
  private SuggestedPhotos target;

  @UiThread
  public SuggestedPhotos_ViewBinding(SuggestedPhotos target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from source, so the layout must contain all seven
    // ids; the Type variants also check the view's class.
    target.rvContainer = Utils.findRequiredView(source, R.id.recycler_container, "field 'rvContainer'");
    target.rv = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'rv'", RecyclerView.class);
    target.currentStatus = Utils.findRequiredViewAsType(source, R.id.current_status, "field 'currentStatus'", ViewSwitcher.class);
    target.indicator = Utils.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.header_title = Utils.findRequiredView(source, R.id.header_title, "field 'header_title'");
    target.swipe_hint = Utils.findRequiredView(source, R.id.swipe_hint, "field 'swipe_hint'");
    target.group_switch = Utils.findRequiredViewAsType(source, R.id.group_switch, "field 'group_switch'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuggestedPhotos target = this.target;
    // Throws on a second unbind; the local copy keeps target available for clearing after the
    // field has been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvContainer = null;
    target.rv = null;
    target.currentStatus = null;
    target.indicator = null;
    target.header_title = null;
    target.swipe_hint = null;
    target.group_switch = null;
  }
}
