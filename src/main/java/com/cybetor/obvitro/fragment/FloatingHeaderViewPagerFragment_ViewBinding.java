/*
 * Looks up four required views in a FloatingHeaderViewPagerFragment's view tree, casts each to its
 * declared type and stores it in the matching field; unbind clears all four and the target
 * reference.
 */
package com.cybetor.obvitro.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.ui.view.BetterViewPager;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;

public class FloatingHeaderViewPagerFragment_ViewBinding implements Unbinder {
  private FloatingHeaderViewPagerFragment target;

  public FloatingHeaderViewPagerFragment_ViewBinding(final FloatingHeaderViewPagerFragment target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    // castView fails if the view is not a BetterViewPager, with the id and field name in the
    // message; likewise blocked_user_stub must still be an uninflated ViewStub in the tree when
    // binding runs.
    target.viewPager = Utils.castView(view, R.id.view_pager, "field 'viewPager'", BetterViewPager.class);
    view = Utils.findRequiredView(source, R.id.pager_content, "field 'pagerContent'");
    target.pagerContent = Utils.castView(view, R.id.pager_content, "field 'pagerContent'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.pager_refresh, "field 'pagerRefresh'");
    target.pagerRefresh = Utils.castView(view, R.id.pager_refresh, "field 'pagerRefresh'", SmarterSwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.blocked_user_stub, "field 'blockedUserStub'");
    target.blockedUserStub = Utils.castView(view, R.id.blocked_user_stub, "field 'blockedUserStub'", ViewStub.class);
  }

  @Override public void unbind() {
    // The target is copied to a local and this.target nulled first, so a repeated unbind hits the
    // exception instead of clearing again.
    FloatingHeaderViewPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.viewPager = null;
    target.pagerContent = null;
    target.pagerRefresh = null;
    target.blockedUserStub = null;
  }
}
