package com.cybetor.obvitro.fragment.decorator;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybetor.obvitro.R;

/**
 * Wires btnFindFriends to onFindFriendsClick. The view is required, so a layout without it fails
 * at bind.
 */
public class EmptyStateDecorator$Following$$ViewBinder<T extends com.cybetor.obvitro.fragment.decorator.EmptyStateDecorator.Following> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.btnFindFriends, "method 'onFindFriendsClick'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFindFriendsClick(p0);
      }
    });
  }

  /**
   * Holds no fields, so there is nothing to release.
   */
  @Override public void unbind(T target) {
  }
}
