/*
 * Connects taps on card_photo in CarouselBlogHolder to onCardTap, through a debouncing listener.
 * It has no field bindings, so unbind only detaches that listener, and a second call throws.
 */
package com.obvitro.holders;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public final class CarouselBlogHolder_ViewBinding implements Unbinder {
  private CarouselBlogHolder target;

  private View view2131296399;

  @UiThread
  public CarouselBlogHolder_ViewBinding(final CarouselBlogHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if card_photo is missing from the layout.
    view = Utils.findRequiredView(source, R.id.card_photo, "method 'onCardTap'");
    view2131296399 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCardTap(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A null target means the binding was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296399.setOnClickListener(null);
    view2131296399 = null;
  }
}
