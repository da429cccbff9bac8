/*
 * Binds the two views that MissionHeaderFaderDecorator fades, and clears them again on unbind.
 */
package com.obvitro.ui.decorator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

/**
 * Binds the app bar and toolbar that MissionHeaderFaderDecorator fades. Both are required.
 */
public class MissionHeaderFaderDecorator_ViewBinding implements Unbinder {
  private MissionHeaderFaderDecorator target;

  @UiThread
  public MissionHeaderFaderDecorator_ViewBinding(MissionHeaderFaderDecorator target, View source) {
    this.target = target;

    // Either lookup throws when the id is missing from source or when the view there has another
    // type.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MissionHeaderFaderDecorator target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the decorator outlive the view without holding on to it.
    target.appBarLayout = null;
    target.toolbar = null;
  }
}
