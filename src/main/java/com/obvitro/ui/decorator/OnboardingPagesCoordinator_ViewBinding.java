/*
 * Binds OnboardingPagesCoordinator's indicator and pager to views found by id, failing if either
 * is absent or the pager is not a BetterViewPager. unbind nulls both fields and the target, and a
 * second unbind throws IllegalStateException.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.ui.view.BetterViewPager;

public class OnboardingPagesCoordinator_ViewBinding implements Unbinder {
  private OnboardingPagesCoordinator target;

  @UiThread
  public OnboardingPagesCoordinator_ViewBinding(OnboardingPagesCoordinator target, View source) {
    this.target = target;

    target.indicator = Utils.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", BetterViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingPagesCoordinator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicator = null;
    target.pager = null;
  }
}
