package com.cybetor.obvitro.fragment;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.ui.view.BetterViewPager;

/**
 * The pager is required and the tab is optional, so the tab stays null when the layout lacks it.
 * Unbind clears both.
 */
public class ViewPagerFragment_ViewBinding implements Unbinder {
  private ViewPagerFragment target;

  public ViewPagerFragment_ViewBinding(final ViewPagerFragment target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = Utils.castView(view, R.id.pager, "field 'pager'", BetterViewPager.class);
    view = source.findViewById(R.id.tab);
    target.tab = Utils.castView(view, R.id.tab, "field 'tab'", TabLayout.class);
  }

  @Override public void unbind() {
    ViewPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.pager = null;
    target.tab = null;
  }
}
