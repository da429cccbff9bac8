package com.cybetor.obvitro.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.widgets.BetterViewPager;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;

public class FloatingHeaderViewPagerFragment$$ViewBinder<T extends FloatingHeaderViewPagerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.<BetterViewPager>castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.pager_content, "field 'pagerContent'");
    target.pagerContent = finder.<FrameLayout>castView(view, R.id.pager_content, "field 'pagerContent'");
    view = finder.findRequiredView(source, R.id.pager_refresh, "field 'pagerRefresh'");
    target.pagerRefresh = finder.<SmarterSwipeRefreshLayout>castView(view, R.id.pager_refresh, "field 'pagerRefresh'");
    view = finder.findRequiredView(source, R.id.blocked_user_stub, "field 'blockedUserStub'");
    target.blockedUserStub = finder.<ViewStub>castView(view, R.id.blocked_user_stub, "field 'blockedUserStub'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.pagerContent = null;
    target.pagerRefresh = null;
    target.blockedUserStub = null;
  }
}
