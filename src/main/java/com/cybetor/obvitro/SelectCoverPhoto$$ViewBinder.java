package com.cybetor.obvitro;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class SelectCoverPhoto$$ViewBinder<T extends com.cybetor.obvitro.SelectCoverPhoto> extends com.cybetor.obvitro.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first so BaseActivity's views are bound as well.
    super.bind(finder, target, source);

    View view;
    // Required view: a layout without R.id.content fails binding.
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.content = null;
  }
}
