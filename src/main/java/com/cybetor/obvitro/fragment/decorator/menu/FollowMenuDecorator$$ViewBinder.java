package com.cybetor.obvitro.fragment.decorator.menu;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.cybetor.obvitro.R;

// Generated code from Butter Knife. Do not modify!
public class FollowMenuDecorator$$ViewBinder<T extends FollowMenuDecorator> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // appbar is optional. A layout without R.id.appbar leaves the field null rather than failing.
    view = finder.findOptionalView(source, R.id.appbar, null);
    target.appbar = finder.castView(view, R.id.appbar, "field 'appbar'");
  }

  @Override public void unbind(T target) {
    // Cleared on unbind so the decorator keeps no view between onStop and the next onStart.
    target.appbar = null;
  }
}
