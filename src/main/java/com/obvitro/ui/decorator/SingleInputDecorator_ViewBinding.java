/*
 * Wires a SingleInputDecorator's title, subtitle, input layout, input field, helper, button and
 * progress overlay from a source view. A text watcher on the input forwards each text change to
 * the decorator's onTextChanged. unbind nulls those fields and detaches that watcher, and can run
 * only once, since the nulled target marks the bindings as cleared.
 */
package com.obvitro.ui.decorator;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import android.support.design.widget.TextInputLayout;

public class SingleInputDecorator_ViewBinding implements Unbinder {
  private SingleInputDecorator target;

  /**
   * Kept so unbind can detach the watcher from the same input view it was added to.
   */
  private View view7f090187;

  /**
   * Holds the exact watcher instance, since removal needs the same object that was added.
   */
  private TextWatcher view7f090187TextWatcher;

  @UiThread
  public SingleInputDecorator_ViewBinding(final SingleInputDecorator target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.subtitle, "field 'subtitle'", TextView.class);
    target.inputLayout = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.input_layout, "field 'inputLayout'", TextInputLayout.class);
    // The raw view is looked up once and used both as the input field and as the watcher's host.
    View view = Utils.findRequiredView(source, com.cybetor.obvitro.R.id.input, "field 'input' and method 'onTextChanged'");
    target.input = Utils.castView(view, com.cybetor.obvitro.R.id.input, "field 'input'", EditText.class);
    view7f090187 = view;
    // Only onTextChanged reaches the decorator; the before and after callbacks do nothing.
    view7f090187TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090187TextWatcher);
    target.helper = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.R.id.helper, "field 'helper'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, com.obvitro.addon.R.id.button, "field 'button'", Button.class);
    target.progress = Utils.findRequiredView(source, com.cybetor.obvitro.R.id.progress_overlay, "field 'progress'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleInputDecorator target = this.target;
    // Calling unbind twice throws, because the target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.inputLayout = null;
    target.input = null;
    target.helper = null;
    target.button = null;
    target.progress = null;

    ((TextView) view7f090187).removeTextChangedListener(view7f090187TextWatcher);
    view7f090187TextWatcher = null;
    view7f090187 = null;
  }
}
