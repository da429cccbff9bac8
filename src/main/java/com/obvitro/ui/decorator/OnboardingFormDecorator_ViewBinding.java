/*
 * Connects an OnboardingFormDecorator to its view tree by looking up the input, button and helper
 * views by id, failing if any is absent. It stores the input in the target's field and forwards
 * editor actions to onEditorAction, button clicks to onClick and helper clicks to
 * onForgotPasswordClick. The three view fields keep the views so unbind can detach the same
 * listeners; unbind may run once, and a second call throws IllegalStateException.
 */
package com.obvitro.ui.decorator;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class OnboardingFormDecorator_ViewBinding implements Unbinder {
  private OnboardingFormDecorator target;

  private View view2131296647;

  private View view2131296381;

  private View view2131296617;

  @UiThread
  public OnboardingFormDecorator_ViewBinding(final OnboardingFormDecorator target, View source) {
    this.target = target;

    View view;
    // castView also fails if the input view is not an EditText.
    target.input = Utils.castView(view = Utils.findRequiredView(source, R.id.input, "field 'input' and method 'onEditorAction'"), R.id.input, "field 'input'", EditText.class);
    view2131296647 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction();
      }
    });
    // The button id comes from the addon R class, not the app's R.
    view = Utils.findRequiredView(source, com.obvitro.addon.R.id.button, "method 'onClick'");
    view2131296381 = view;
    // The debouncing listener filters rapid repeated clicks before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.helper, "method 'onForgotPasswordClick'");
    view2131296617 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPasswordClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingFormDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a repeated unbind fails at the check above.
    this.target = null;

    target.input = null;

    ((TextView) view2131296647).setOnEditorActionListener(null);
    view2131296647 = null;
    view2131296381.setOnClickListener(null);
    view2131296381 = null;
    view2131296617.setOnClickListener(null);
    view2131296617 = null;
  }
}
