package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.ui.adapters.PagesAdapter;

/**
 * Runs the screen's pager (R.id.pager) for its {@link Deco.PagerInstigator}: sets its adapter and
 * tabs, and tells it each selected page with the scroll state it was reached in (dragging or
 * settling); the page's name is posted on the bus for tracking. The Presenter adds it to screens
 * that have a PagerInstigator.
 */
public class ViewPagerDecorator extends Deco {

    /**
     * A pager instigator that keeps all its pages alive.
     */
    public interface OffscreenPageLimit {
    }

    private ViewPager pager;
    private Deco.PagerInstigator instigator;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private final ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state != ViewPager.SCROLL_STATE_IDLE) scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            instigator.onPageSelected(position, scrollState);
            if (bus != null) bus.post(new Track.SimplePage(instigator.getTrackPageName(position)));
            scrollState = ViewPager.SCROLL_STATE_IDLE;
        }
    };

    @Override
    public void onTakeView(View view, Bundle savedViewState) {
        super.onTakeView(view, savedViewState);
        instigator = (Deco.PagerInstigator) getDecorators().getFirstDecoratorOfType(Deco.PagerInstigator.class);
        pager = (ViewPager) view.findViewById(R.id.pager);
        if (instigator == null || pager == null) return;

        PagerAdapter adapter = instigator.getPagerAdapter();
        if (instigator instanceof OffscreenPageLimit) {
            pager.setOffscreenPageLimit(Math.max(1, instigator.getCount()));
        }
        pager.setAdapter(adapter);
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        if (tabs != null && !instigator.setupTabs(tabs)) {
            tabs.setupWithViewPager(pager);
        }
        pager.addOnPageChangeListener(listener);
        if (bus != null) bus.post(new Track.SimplePage(instigator.getTrackPageName(pager.getCurrentItem())));
    }

    @Override
    public void onDropView(View view) {
        if (pager != null) pager.removeOnPageChangeListener(listener);
        pager = null;
        super.onDropView(view);
    }

    public int getCurrentSelected() {
        return pager == null ? -1 : pager.getCurrentItem();
    }

    /**
     * Goes to the page of that route (path).
     */
    public void setCurrentSelected(String pageName, boolean smooth) {
        if (pager != null && pager.getAdapter() instanceof PagesAdapter) {
            int position = ((PagesAdapter) pager.getAdapter()).getPagePosition(pageName);
            if (position >= 0) pager.setCurrentItem(position, smooth);
        }
    }
}
