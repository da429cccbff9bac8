/*
 * Hosts a BetterViewPager whose adapter comes from the decorators' pager instigator on the child
 * fragment manager, and forwards page selection, scroll and visibility events to the decorators.
 * The fragment listens to its own pager and records the selected position, which it saves in the
 * instance state so onViewCreated can restore it. A page requested through setViewPagerCurrentItem
 * while no pager exists is kept and applied in onResume. onDestroyView drops the pager and header
 * references, so getViewPager and getCurrentFragment return null until the view is created again.
 */
package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cybetor.obvitro.utils.Tools;
import com.obvitro.ui.view.BetterViewPager;

public abstract class BaseViewPagerFragment extends ActionBarFragment implements ViewPager.OnPageChangeListener {

    /**
     * Key of the selected page position in the saved instance state.
     */
    private static final String KEY_POSITION = BaseViewPagerFragment.class.getCanonicalName() + ".key.position";

    private int currentSelected = 0;
    /**
     * Pending page to select once a pager exists; -1 means none is pending.
     */
    private int shouldSelectItem = -1;
    private boolean shouldSelectItemSmoothScroll;

    private BetterViewPager viewPager;

    /**
     * Header view that can be provided alongside the view pager; released in {@link #onDestroyView()}.
     */
    public View header;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subclasses supply the id through viewPagerId, and the view found there must be a
        // BetterViewPager or the cast fails.
        this.viewPager = (BetterViewPager) view.findViewById(viewPagerId());
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(decorators().pagerInstigator().getPagerAdapter(getChildFragmentManager()));

        if (savedInstanceState != null) {
            // Restores the position saved under KEY_POSITION, falling back to page 0.
            viewPager.setCurrentItem(savedInstanceState.getInt(KEY_POSITION, 0));
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies a selection requested while the view was gone; setViewPagerCurrentItem clears
        // the pending values once the pager exists.
        if (shouldSelectItem != -1) {
            setViewPagerCurrentItem(shouldSelectItem, shouldSelectItemSmoothScroll);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSITION, currentSelected);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters this fragment from the pager before dropping it, so the pager no longer
        // refers to the fragment after its view is destroyed.
        this.viewPager.setOnPageChangeListener(null);
        this.viewPager = null;
        this.header = null;
    }

    /**
     * This returns the underling, current view pager.
     * It may returns null in the case if you this call to early when the fragment is created
     * or the last time after {@link #onDestroyView()} and before {@link #onViewCreated(android.view.View, android.os.Bundle)}.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPagerCurrentItem(final int item, final boolean smoothScroll) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item, smoothScroll);
            shouldSelectItem = -1;
            shouldSelectItemSmoothScroll = false;
        } else {
            shouldSelectItem = item;
            shouldSelectItemSmoothScroll = smoothScroll;
        }
    }

    public ActionBarFragment getCurrentFragment() {
        if (viewPager == null) {
            return null;
        }
        // Looks up the child fragment shown at the pager's current page; no fragment, or one that
        // is not an ActionBarFragment, yields null.
        final Fragment f = Tools.getFragmentByPosition(getChildFragmentManager(), viewPager, viewPager.getCurrentItem());
        return (f instanceof ActionBarFragment) ? (ActionBarFragment) f : null;
    }

    @IdRes
    protected abstract int viewPagerId();


    @Override
    public void onPageSelected(int position) {
        // Recorded so that onSaveInstanceState stores the last selected page.
        currentSelected = position;
        decorators().invokeOnPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        decorators().invokeOnPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        decorators().invokeOnPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    protected void onBecomeVisible() {
        // The current page's fragment is notified before the decorators; onBecomeInvisible runs
        // the same two steps in reverse order.
        ActionBarFragment f = getCurrentFragment();
        if (f != null) {
            f.onBecomeVisible();
        }
        decorators().onBecomeVisible();
    }

    @Override
    protected void onBecomeInvisible() {
        decorators().onBecomeInvisible();
        ActionBarFragment f = getCurrentFragment();
        if (f != null) {
            f.onBecomeInvisible();
        }
    }
}
