/*
 * Binds the welcome decorator's login view and sends clicks on the start button to onTapGetStarted
 * through ButterKnife's debouncing listener. The constructor throws if either id is missing from
 * the source view. unbind clears the field and detaches the listener, and may run only once.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class OnboardingWelcomeDecorator_ViewBinding implements Unbinder {
  private OnboardingWelcomeDecorator target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View onboardingStartView;

  @UiThread
  public OnboardingWelcomeDecorator_ViewBinding(final OnboardingWelcomeDecorator target, View source) {
    this.target = target;

    target.login = Utils.findRequiredView(source, R.id.onboarding_login, "field 'login'");
    View view = Utils.findRequiredView(source, R.id.onboarding_start, "method 'onTapGetStarted'");
    onboardingStartView = view;
    // The debouncing listener filters rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapGetStarted(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingWelcomeDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind throws instead of detaching twice.
    this.target = null;

    target.login = null;

    onboardingStartView.setOnClickListener(null);
    onboardingStartView = null;
  }
}
