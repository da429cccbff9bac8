/*
 * Wires clicks on card_header and card_header_follow_button to onHeaderTap and onFollow through
 * debouncing listeners. Both views are kept so unbind() can remove the listeners, and no field is
 * set on the holder. A missing view makes findRequiredView throw in the constructor.
 */
package com.obvitro.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class CardGridAlbum_ViewBinding implements Unbinder {
  private CardGridAlbum target;

  private View headerView;
  private View followButtonView;

  @UiThread
  public CardGridAlbum_ViewBinding(final CardGridAlbum target, View source) {
    this.target = target;

    View view;
    // The description string names the method in the error thrown when card_header is absent.
    view = Utils.findRequiredView(source, R.id.card_header, "method 'onHeaderTap'");
    headerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderTap(p0);
      }
    });
    // view is reused for the second lookup, so each found view is saved in its own field before
    // moving on.
    view = Utils.findRequiredView(source, R.id.card_header_follow_button, "method 'onFollow'");
    followButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollow(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // Throws on a second unbind, since target is nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops their reference to the holder, which each listener captured in
    // the constructor.
    headerView.setOnClickListener(null);
    headerView = null;
    followButtonView.setOnClickListener(null);
    followButtonView = null;
  }
}
