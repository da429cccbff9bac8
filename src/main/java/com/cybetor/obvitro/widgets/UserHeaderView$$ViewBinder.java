package com.cybetor.obvitro.widgets;

import android.view.View;

import butterknife.ButterKnife;

import com.cybetor.obvitro.R;

/**
 * Binds the two required views, content and tabs. Binding fails if either is missing from the
 * layout.
 */
public class UserHeaderView$$ViewBinder<T extends UserHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_header_content, "field 'content'");
    target.content = finder.castView(view, R.id.user_header_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
  }

  /**
   * Clears both references again.
   */
  @Override public void unbind(T target) {
    target.content = null;
    target.tabs = null;
  }
}
