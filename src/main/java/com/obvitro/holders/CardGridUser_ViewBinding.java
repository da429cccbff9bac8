/*
 * Connects clicks on the card header and the follow button to CardGridUser.onHeaderTap and
 * onFollow, through debouncing listeners. It keeps each clicked view so unbind can detach its
 * listener. Calling unbind a second time throws.
 */
package com.obvitro.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class CardGridUser_ViewBinding implements Unbinder {
  private CardGridUser target;

  /**
   * Stores the header view only so unbind can clear its listener.
   */
  private View view2131296382;

  private View view2131296386;

  @UiThread
  public CardGridUser_ViewBinding(final CardGridUser target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks card_header. The string names the method, for
    // use in that error.
    view = Utils.findRequiredView(source, R.id.card_header, "method 'onHeaderTap'");
    view2131296382 = view;
    // The debouncing listener drops repeated clicks that arrive close together, which keeps a
    // double tap from posting two events.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderTap(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_header_follow_button, "method 'onFollow'");
    view2131296386 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollow(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A null target means unbind already ran, so a second call fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296382.setOnClickListener(null);
    view2131296382 = null;
    view2131296386.setOnClickListener(null);
    view2131296386 = null;
  }
}
