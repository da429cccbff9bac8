/*
 * Binds an info card: the constructor fills the InfoHolder's title, subtitle, call-to-action
 * button, backdrop image and dismiss view from the source. It attaches debouncing click listeners
 * that send call-to-action taps to onCallToAction and dismiss taps to onDismiss. Any missing or
 * mistyped id throws during construction. unbind reverses this once, nulling the holder's fields
 * and removing both listeners.
 */
package com.obvitro.holders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.ui.view.FallbackButton;

public final class InfoHolder_ViewBinding implements Unbinder {
  private InfoHolder target;

  private View view7f0d0065;

  private View view7f0d0085;

  @UiThread
  public InfoHolder_ViewBinding(final InfoHolder target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.card_header_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.card_header_subtitle, "field 'subtitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cta_button, "field 'ctaButton' and method 'onCallToAction'");
    target.ctaButton = Utils.castView(view, R.id.cta_button, "field 'ctaButton'", FallbackButton.class);
    view7f0d0065 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallToAction(p0);
      }
    });
    target.backdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'backdrop'", AdvImageView.class);
    view = Utils.findRequiredView(source, R.id.card_dismiss, "field 'dismissButton' and method 'onDismiss'");
    // The dismiss view is stored as a plain View without a cast, so any widget type under
    // card_dismiss is accepted.
    target.dismissButton = view;
    view7f0d0085 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDismiss(p0);
      }
    });
  }

  @Override
  public void unbind() {
    InfoHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.ctaButton = null;
    target.backdrop = null;
    target.dismissButton = null;

    // These fields duplicate ctaButton and dismissButton because the holder's copies were already
    // nulled above and cannot be used to detach the listeners.
    view7f0d0065.setOnClickListener(null);
    view7f0d0065 = null;
    view7f0d0085.setOnClickListener(null);
    view7f0d0085 = null;
  }
}
