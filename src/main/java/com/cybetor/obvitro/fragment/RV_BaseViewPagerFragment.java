/*
 * Base for fragments whose view holds a BetterViewPager. Once the view exists, it looks the pager
 * up by the subclass's viewPagerId, installs the adapter from decorators().pagerInstigator() and
 * restores the saved page. A page selection requested while no view exists is queued and applied
 * in onResume. Pager callbacks go to decorators(), and visibility changes reach both the current
 * child fragment and the decorators.
 */
package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cybetor.obvitro.utils.Tools;
import com.obvitro.ui.view.BetterViewPager;

public abstract class RV_BaseViewPagerFragment extends ActionBarFragment implements ViewPager.OnPageChangeListener {

    private static final String KEY_POSITION = RV_BaseViewPagerFragment.class.getCanonicalName()+".key.position";

    private BetterViewPager viewPager;

    /**
     * currentSelected holds the last selected page for saving state; shouldSelectItem is -1 when
     * no selection is pending.
     */
    private int
            currentSelected = 0,
            shouldSelectItem = -1;

    private boolean shouldSelectItemSmoothScroll;
    /**
     * provides the id of the view pager in the layout
     */
    @IdRes
    protected abstract int viewPagerId();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view with the subclass's id must be a BetterViewPager, or the cast throws.
        viewPager = (BetterViewPager) view.findViewById(viewPagerId());
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(decorators().pagerInstigator().getPagerAdapter(getChildFragmentManager()));
        if (savedInstanceState != null) {
            // Jumps without animation to the page saved by onSaveInstanceState, with 0 as the
            // default.
            viewPager.setCurrentItem(savedInstanceState.getInt(KEY_POSITION, 0));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies a selection requested while the view was gone; setViewPagerCurrentItem then
        // clears it.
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
        // With the pager nulled, setViewPagerCurrentItem queues requests and getCurrentFragment
        // returns null until a new view is created.
        viewPager = null;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPagerCurrentItem(int item, boolean smooth) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item, smooth);
            shouldSelectItem = -1;
            shouldSelectItemSmoothScroll = false;
        } else {
            shouldSelectItem = item;
            shouldSelectItemSmoothScroll = smooth;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Kept so that onSaveInstanceState stores the page last reported as selected.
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

    public ActionBarFragment getCurrentFragment() {
        if (viewPager == null) return null;

        // Null when there is no view or when the current child is not an ActionBarFragment.
        android.support.v4.app.Fragment f = Tools.getFragmentByPosition(getChildFragmentManager(), viewPager, viewPager.getCurrentItem());
        return (f instanceof ActionBarFragment)
                ? (ActionBarFragment) f
                : null;
    }

    @Override
    protected void onBecomeVisible() {
        // The child is told first and the decorators second; onBecomeInvisible reverses this
        // order.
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
