package com.cybetor.obvitro.widgets;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.cybetor.obvitro.R;

public class RV_UserHeaderView$$ViewInjector<T extends RV_UserHeaderView> implements ButterKnife.Injector<T> {
  /**
   * Both views are required; injection fails if either id is missing or has another type.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_header_content, "field 'content'");
    target.content = (LinearLayout) finder.castView(view, R.id.user_header_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = (FixedTabStrip) finder.castView(view, R.id.tabs, "field 'tabs'");
  }

  /**
   * Clears the injected references so the target no longer holds the views.
   */
  @Override public void reset(T target) {
    target.content = null;
    target.tabs = null;
  }
}
