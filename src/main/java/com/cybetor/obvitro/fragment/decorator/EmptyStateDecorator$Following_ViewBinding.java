package com.cybetor.obvitro.fragment.decorator;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

/**
 * Wires btnFindFriends to onFindFriendsClick. The view is required, so a layout without it fails
 * at bind.
 */
public class EmptyStateDecorator$Following_ViewBinding implements Unbinder {
  private EmptyStateDecorator.Following target;

  public EmptyStateDecorator$Following_ViewBinding(final EmptyStateDecorator.Following target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.btnFindFriends, "method 'onFindFriendsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFindFriendsClick(p0);
      }
    });
  }

  /**
   * Holds no fields, so there is nothing to release.
   */
  @Override public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
