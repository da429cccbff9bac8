/*
 * Binds the pages decorator's five view fields from a source view and clears them again. The
 * constructor uses ButterKnife's required lookups, which throw if an id is missing or the view has
 * the wrong type. unbind nulls every field and may run only once per binding.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class OnboardingPagesDecorator_ViewBinding implements Unbinder {
  private OnboardingPagesDecorator target;

  @UiThread
  public OnboardingPagesDecorator_ViewBinding(OnboardingPagesDecorator target, View source) {
    this.target = target;

    target.legal = Utils.findRequiredViewAsType(source, R.id.auth_legal, "field 'legal'", TextView.class);
    target.google = Utils.findRequiredViewAsType(source, R.id.google, "field 'google'", Button.class);
    target.facebook = Utils.findRequiredViewAsType(source, R.id.facebook, "field 'facebook'", Button.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", Button.class);
    // The overlay is bound as a plain View, so no type check applies to it.
    target.progressOverlay = Utils.findRequiredView(source, R.id.progress_overlay, "field 'progressOverlay'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingPagesDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a second unbind hits the
    // IllegalStateException above.
    this.target = null;

    target.legal = null;
    target.google = null;
    target.facebook = null;
    target.email = null;
    target.progressOverlay = null;
  }
}
