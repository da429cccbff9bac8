package com.cybetor.obvitro.fragment.decorator.menu;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

// Generated code from Butter Knife. Do not modify!
public class FollowMenuDecorator_ViewBinding implements Unbinder {
  private FollowMenuDecorator target;

  public FollowMenuDecorator_ViewBinding(final FollowMenuDecorator target, View source) {
    this.target = target;
    View view;
    // appbar is optional. A layout without R.id.appbar leaves the field null rather than failing.
    view = source.findViewById(R.id.appbar);
    target.appbar = Utils.castView(view, R.id.appbar, "field 'appbar'", AppBarLayout.class);
  }

  @Override public void unbind() {
    FollowMenuDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Cleared on unbind so the decorator keeps no view between onStop and the next onStart.
    target.appbar = null;
  }
}
