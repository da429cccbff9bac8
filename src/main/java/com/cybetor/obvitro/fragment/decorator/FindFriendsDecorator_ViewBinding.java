package com.cybetor.obvitro.fragment.decorator;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

/**
 * Wires the three header buttons to onHeaderClick. findRequiredView fails if any of them is
 * missing from the bound view.
 */
public class FindFriendsDecorator_ViewBinding implements Unbinder {
  private FindFriendsDecorator target;

  public FindFriendsDecorator_ViewBinding(final FindFriendsDecorator target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.facebook, "method 'onHeaderClick'");
    // ButterKnife's debouncing listener ignores a second click that arrives before the first has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHeaderClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.twitter, "method 'onHeaderClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHeaderClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite, "method 'onHeaderClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHeaderClick(p0);
      }
    });
  }

  /**
   * Nothing is released here, so the click listeners stay on the views.
   */
  @Override public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
