/*
 * Attaches the title and subtitle text views of an OnboardingTextDecorator from a source view and
 * clears them on unbind. The target reference doubles as the bound flag, so unbind works only
 * once.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OnboardingTextDecorator_ViewBinding implements Unbinder {
  private OnboardingTextDecorator target;

  @UiThread
  public OnboardingTextDecorator_ViewBinding(OnboardingTextDecorator target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingTextDecorator target = this.target;
    // A second unbind finds the target already nulled and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target before the fields keeps the check above accurate for later calls.
    this.target = null;

    target.title = null;
    target.subtitle = null;
  }
}
