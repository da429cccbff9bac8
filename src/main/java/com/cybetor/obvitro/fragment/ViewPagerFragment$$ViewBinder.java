package com.cybetor.obvitro.fragment;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.cybetor.obvitro.R;
import com.obvitro.ui.view.BetterViewPager;

/**
 * The pager is required and the tab is optional, so the tab stays null when the layout lacks it.
 * Unbind clears both.
 */
public class ViewPagerFragment$$ViewBinder<T extends ViewPagerFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findOptionalView(source, R.id.tab, null);
    target.tab = finder.castView(view, R.id.tab, "field 'tab'");
  }

  @Override
  public void unbind(T target) {
    target.pager = null;
    target.tab = null;
  }
}
