/*
 * Base class for a fragment whose layout holds a BetterViewPager of child fragments. The pager is
 * found in onCreateView, and the methods that use it assume that step has run. Page tracking,
 * visibility hints and scroll-to-top are passed on to the current child page. On a tab selection,
 * the target list page is aligned with the shared header offset before the pager jumps there
 * without animation.
 */
package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.ui.view.BetterViewPager;
import com.cybetor.obvitro.widgets.HeaderView;

public abstract class AbstractViewPagerFragment extends AbstractNavigationFragment 
implements HeaderView.TabListener {

	@Override 
	protected final boolean trackMe() {
		return false;
	}

    @Override
    public final String getPageName() {
        Fragment f = Tools.getFragmentByPosition(getChildFragmentManager(), viewPager, viewPager.getCurrentItem());
        // The current page's name is used when it is a Track.Page; otherwise a fixed debug name is
        // returned.
        return (f != null && f instanceof Track.Page) ? ((Track.Page) f).getPageName() : "debug_ViewPagerFragment";
    }

	private BetterViewPager viewPager;

	protected int layoutId() {
		return R.layout.viewpager;
	}

	protected int pagerId() {
		return R.id.pager;
	}

	protected boolean isSwipeAble() {
		return false;
	}

	/**
	 * The layout must have a BetterViewPager with 
	 * the id returned by {@link #pagerId()}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(layoutId(), container, false);
		viewPager = (BetterViewPager) v.findViewById(pagerId());
        // Swiping is off unless a subclass overrides isSwipeAble.
        viewPager.setSwipeEnabled(isSwipeAble());

		return v;
	}

	protected void setPagerAdapter(FragmentPagerAdapter pa) {
		if(pa != null)
			viewPager.setOffscreenPageLimit(pa.getCount());
		viewPager.setAdapter(pa);
	}

	protected void setCurrentItem(int sel) {
		viewPager.setCurrentItem(sel, false);
	}

	protected void setCurrentItemWithAnimation(int sel) {
		viewPager.setCurrentItem(sel, true);
	}

	protected int getCurrentItem() {
		return viewPager.getCurrentItem();
	}

	protected ViewPager getViewPager() {
		return viewPager;
	}

	protected void setPagerListener(ViewPager.OnPageChangeListener val) {
		viewPager.setOnPageChangeListener(val);
	}

	public void scrollToTopCurrent() {
		Fragment f = Tools.getFragmentByPosition(getChildFragmentManager(), viewPager, viewPager.getCurrentItem());
		if(f instanceof ListFragment) ((ListFragment)f).scrollToTop();
	}

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The hint can arrive before onCreateView has found the pager, and is then only stored by
        // super.
        if (viewPager == null) return;

        FragmentPagerAdapter adapter = getAdapter();
        int currentItem = getCurrentItem();
        if (adapter != null) {
            Fragment f = Tools.getFragmentByPosition(getChildFragmentManager(), viewPager, currentItem);
            // Only the current page receives the hint; other pages keep theirs.
            if (f != null) f.setUserVisibleHint(visible);
        }
    }

	@Override
    public void onTabSelected(View v, int position, int initialOffset) {
		// Reselecting the current tab does nothing.
		if (position == getCurrentItem()) return;
		Fragment f = Tools.getFragmentByPosition(getChildFragmentManager(), viewPager, position);
		if (f instanceof ListFragment)
		{
			ListFragment nextF = (ListFragment)f;
			AbsListView listView = nextF.listView();
			if (listView!=null)
			{
				// Header and footer rows are not counted, so a list with only a header takes the
				// empty-view branch.
				if (Tools.getListViewCountExcludeHeaderAndFooter(listView)>0)
				{
                    int firstVisible = listView.getFirstVisiblePosition();

                    // The list is moved to the header offset only when it shows its first row. A
                    // list already scrolled further keeps its position.
                    if (firstVisible == 0) {
                        if(listView instanceof ListView)
                            ((ListView)listView).setSelectionFromTop(0, initialOffset);
                        else
                            listView.smoothScrollToPositionFromTop(0, initialOffset, 5);
                    }

					nextF.stickyViewFrameLayout.setHeaderViewOffset(initialOffset);
					// Short lists, under 10 rows, get their sticky header position recalculated
					// after layout.
					if (nextF.listView().getCount()<10)
						nextF.stickyViewFrameLayout.postRecalculatePosition();
				}
			    else
			    {
					if (nextF.emptyViewScrollView != null) {
						// With no rows, the empty view is scrolled by the negative offset so it
						// lines up with the header.
						nextF.emptyViewScrollView.scrollTo(0, -initialOffset);
						nextF.stickyViewFrameLayout.offset(initialOffset);
					}
		        }
			}
		}
		// The page switch happens after the alignment and without animation.
		setCurrentItem(position);
	}

    private FragmentPagerAdapter getAdapter() {
        // The cast assumes the adapter was set through setPagerAdapter.
        return (FragmentPagerAdapter) viewPager.getAdapter();
    }
}
