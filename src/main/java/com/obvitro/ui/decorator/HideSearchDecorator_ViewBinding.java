/*
 * Binds the decorator's recycler field to the required view with the recycler id and clears it
 * again on unbind.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.UiThread;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public final class HideSearchDecorator_ViewBinding implements Unbinder {
  private HideSearchDecorator target;

  @UiThread
  public HideSearchDecorator_ViewBinding(HideSearchDecorator target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HideSearchDecorator target = this.target;
    // Unbinding twice throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
