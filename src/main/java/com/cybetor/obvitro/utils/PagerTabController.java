/*
 * Keeps a ViewPager and an optional TabLayout in step and reports each selection to one Listener,
 * tagged as a swipe, a tap or a programmatic change. The pager feeds the library's
 * TabLayoutOnPageChangeListener and then this controller. The tab layout feeds only this
 * controller, which forwards every tab event to a ViewPagerOnTabSelectedListener so taps still
 * move the pager. Shared state holds the pager's scroll state, a pending tap position that
 * suppresses a duplicate pager report, and a flag set during setCurrentItem. Optional pass-through
 * listeners get the raw callbacks, and destroy() detaches everything.
 */
package com.cybetor.obvitro.utils;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

public class PagerTabController implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * Values passed as the type argument of Listener.onSelected.
     */
    public static final int TYPE_SWIPE = 1;
    public static final int TYPE_TAP = 2;
    public static final int TYPE_PROGRAMMATICALLY = 3;

    public interface Listener {

        void onSelected(int position, int type);

        void onReselected(int position);
    }

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private Listener _listener;

    private ViewPager.OnPageChangeListener _pageListener;
    private TabLayout.OnTabSelectedListener _tabListener;

    private TabLayout.ViewPagerOnTabSelectedListener viewPagerOnTabSelectedListener;
    private TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener;

    /**
     * Updated by onPageScrollStateChanged. While it is SETTLING, tab selections come from the
     * pager's own movement and are not reported a second time.
     */
    private int viewPagerScrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Position of a tab tap that has already been reported. The pager's matching onPageSelected is
     * swallowed once, then this is reset to -1, which matches no page.
     */
    private int blockPagerListenerPosition = -1;

    /**
     * True only inside setCurrentItem, so selections it triggers synchronously are reported as
     * TYPE_PROGRAMMATICALLY.
     */
    private boolean programmaticCall = false;

    public PagerTabController(ViewPager viewPager, TabLayout tabLayout, Listener listener) {
        this(viewPager, tabLayout, null, null, listener);
    }

    public PagerTabController(
            ViewPager viewPager,
            TabLayout tabLayout,
            ViewPager.OnPageChangeListener pageListener,
            TabLayout.OnTabSelectedListener tabListener) {
        this(viewPager, tabLayout, pageListener, tabListener, null);
    }

    public PagerTabController(
        ViewPager viewPager,
        TabLayout tabLayout,
        ViewPager.OnPageChangeListener pageListener,
        TabLayout.OnTabSelectedListener tabListener,
        Listener listener) {

        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        _pageListener = pageListener;
        _tabListener = tabListener;
        _listener = listener;

        tabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPagerOnTabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager);

        // The tab-sync listener is added first. On a swipe the tab is selected while the pager is
        // SETTLING, so onTabSelected stays quiet, and only then does this controller's
        // onPageSelected report TYPE_SWIPE.
        viewPager.addOnPageChangeListener(tabLayoutOnPageChangeListener);
        viewPager.addOnPageChangeListener(this);

        if (tabLayout != null) {
            int selected = viewPager.getCurrentItem();
            int selectedTab = tabLayout.getSelectedTabPosition();

            // At startup, select the tab matching the pager's page, before this controller
            // listens, so the sync is not reported. getTabAt returns null when there are fewer
            // tabs than that position.
            if (selectedTab != selected) {
                TabLayout.Tab tab = tabLayout.getTabAt(selected);
                if (tab != null)
                    tab.select();
            }
            tabLayout.setOnTabSelectedListener(this);
        }
    }

    /**
     * Detaches from both widgets and nulls every field, including the pager and tab layout, so the
     * controller must not be used afterwards.
     */
    public void destroy() {
        viewPager.removeOnPageChangeListener(this);
        viewPager.removeOnPageChangeListener(tabLayoutOnPageChangeListener);
        if (tabLayout != null)
            tabLayout.setOnTabSelectedListener(null);

        viewPagerOnTabSelectedListener = null;
        tabLayoutOnPageChangeListener = null;

        _pageListener = null;
        _tabListener = null;
        _listener = null;

        viewPager = null;
        tabLayout = null;
    }

    // viewPager

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (_pageListener != null)
            _pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {

        // skip the page selection already reported by the tab tap
        if (blockPagerListenerPosition == position) {
            // Reset so that a later selection of the same page, for example by swiping back, is
            // reported normally.
            blockPagerListenerPosition = -1;
            return;
        }

        if (_pageListener != null)
            _pageListener.onPageSelected(position);

        // Example: a swipe from page 0 to 1 gives onSelected(1, TYPE_SWIPE). setCurrentItem(2,
        // ...) with no tab layout gives onSelected(2, TYPE_PROGRAMMATICALLY), because the pager
        // calls back inside that method.
        if (_listener != null)
            _listener.onSelected(position, programmaticCall ? TYPE_PROGRAMMATICALLY : TYPE_SWIPE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        viewPagerScrollState = state;
        if (_pageListener != null)
            _pageListener.onPageScrollStateChanged(state);
    }

    // tabLayout

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tap arrives while the pager is idle or dragging and is reported here. A tab change
        // during SETTLING comes from a swipe, which onPageSelected reports instead.
        if (viewPagerScrollState != ViewPager.SCROLL_STATE_SETTLING) {
            if (_tabListener != null)
                _tabListener.onTabSelected(tab);

            if (_listener != null)
                _listener.onSelected(tab.getPosition(), programmaticCall ? TYPE_PROGRAMMATICALLY : TYPE_TAP);

            // Remember the reported position so the pager's onPageSelected for the same page,
            // which follows when the pager moves, is not reported twice.
            blockPagerListenerPosition = tab.getPosition();
        }
        // Forwarded whether or not the event was reported, so the pager always moves to the
        // selected tab.
        viewPagerOnTabSelectedListener.onTabSelected(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Unselect events are filtered like selections and never reach Listener.
        if (viewPagerScrollState != ViewPager.SCROLL_STATE_SETTLING && _tabListener != null)
            _tabListener.onTabUnselected(tab);

        viewPagerOnTabSelectedListener.onTabUnselected(tab);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselection is passed on regardless of scroll state and carries no type.
        if (_tabListener != null)
            _tabListener.onTabReselected(tab);

        if (_listener != null)
            _listener.onReselected(tab.getPosition());

        viewPagerOnTabSelectedListener.onTabReselected(tab);
    }

    // public

    public void setCurrentItem(int item, boolean smoothScroll) {
        // The flag spans the whole call because the tab selection and pager callbacks it triggers
        // run inside it. With tabs, select() reaches onTabSelected, which reports
        // TYPE_PROGRAMMATICALLY and blocks the pager's repeat for the same item.
        programmaticCall = true;
        if (tabLayout != null)
            tabLayout.getTabAt(item).select();
        else
            viewPager.setCurrentItem(item, smoothScroll);
        programmaticCall = false;
    }

}
