/*
 * Butter Knife binding that fills the target's collapsing field with the CollapsingToolbarLayout
 * found under the source view and clears it on unbind.
 */
package com.obvitro.ui.decorator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class CoordinatorLayoutInstigator_ViewBinding implements Unbinder {
  private CoordinatorLayoutInstigator target;

  @UiThread
  public CoordinatorLayoutInstigator_ViewBinding(CoordinatorLayoutInstigator target, View source) {
    this.target = target;

    // A required lookup throws if no view with this id exists under source.
    target.collapsing = Utils.findRequiredViewAsType(source, R.id.collapsing, "field 'collapsing'", CollapsingToolbarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoordinatorLayoutInstigator target = this.target;
    // Unbinding works once; a second call throws because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collapsing = null;
  }
}
