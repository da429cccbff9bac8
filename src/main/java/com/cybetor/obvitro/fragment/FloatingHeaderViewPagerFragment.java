/*
 * Hosts a view pager whose pages are typically RecyclerViewFragments, and places a header view
 * above them that moves as the current page's list scrolls. The header and its height come from
 * the decorator's pager instigator. Each page registers a reference view through setReference, and
 * every page receives the same scroll listener, which forwards to whichever scroll controller is
 * current. On each page change the controller is rebuilt for the new page's reference. The refresh
 * indicator, list position and toolbar handler are then synced through RePostRunnables, which
 * retry on later frames until the page's views exist. Request queue status updates also resync the
 * refresh indicator.
 */
package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.toolbar.EmptyToolBarHandler;
import com.cybetor.obvitro.toolbar.ToolbarHandler;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.ui.view.BetterViewPager;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.recyclerviewtools.ParallaxDetector;
import com.obvitro.recyclerviewtools.RecyclerViewTools;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;
import com.obvitro.recyclerviewtools.scroll_controller.Builder;

public class FloatingHeaderViewPagerFragment extends BaseViewPagerFragment implements ViewPager.OnPageChangeListener, RecyclerViewFragment.ParentFragmentListener, ObservableRequestQueue.Listener {

	@BindView(R.id.view_pager)         BetterViewPager viewPager;
	@BindView(R.id.pager_content)      public FrameLayout pagerContent;
	@BindView(R.id.pager_refresh)      public SmarterSwipeRefreshLayout pagerRefresh;
	@BindView(R.id.blocked_user_stub)  public ViewStub blockedUserStub;
	private Unbinder unbinder;

	/**
	 * Set from the instigator in onCreateView, forced onto the header's layout params, and handed
	 * to pages through getHeaderHeight.
	 */
	private int headerHeight;
	/**
	 * Gates RePostRunnable.rePost, so retries stop once onStop has run.
	 */
	private boolean isStarted = false;

	/**
	 * Reference views keyed by pager position; filled by setReference, read in onPageSelected,
	 * cleared in onDestroyView.
	 */
	private SparseArray<View> references = new SparseArray<>();
	/**
	 * Built once, from the first registered reference, and then reused for every page by swapping
	 * normalReturn to that page's reference.
	 */
	private Builder scrollControllerBuilder;
	private RecyclerView.OnScrollListener scrollController = null;
	/**
	 * One listener instance is shared by all pages, so replacing scrollController redirects every
	 * page's scroll events without registering them again; events are dropped while no controller
	 * exists.
	 */
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if(scrollController != null) {
				scrollController.onScrolled(recyclerView, dx, dy);
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			if(scrollController != null) {
				scrollController.onScrollStateChanged(recyclerView, newState);
			}
		}
	};

	/**
	 * Posted by getToolbarHandler when no page is current yet, so notifyToolBarChanged runs again
	 * on a later frame.
	 */
	private final RePostRunnable updateToolbarHandlerRunnable = new RePostRunnable() {
		@Override
		public void run() {
			notifyToolBarChanged();
		}
	};

	/**
	 * Points the swipe-refresh layout at the current page: spinner state, target recycler and the
	 * page as refresh listener. A page that isn't a RecyclerViewFragment leaves the layout
	 * untouched.
	 */
	private final Runnable updateRefreshRunnable = new RePostRunnable() {
		@Override
		public void run() {
            android.support.v4.app.Fragment currentFragment = getCurrentFragment();
            // Pages can be missing right after creation or a page switch; the runnable retries on
            // the next frame until one exists.
            if(currentFragment == null) {
                rePost();
                return;
            }

			if(currentFragment instanceof RecyclerViewFragment) {
                RecyclerViewFragment recyclerFragment = ((RecyclerViewFragment) currentFragment);
                if(recyclerFragment.root == null) {
                    rePost();
                    return;
                }
                pagerRefresh.setRefreshing(recyclerFragment.isRefreshing());
				pagerRefresh.setTarget(recyclerFragment.recycler);
				pagerRefresh.setOnRefreshListener(recyclerFragment);
			}
		}
	};

	/**
	 * Realigns the current list with the header after a switch when the list shows its first item.
	 * Example: header translationY -100 and first child top -40 give scrollBy(0, -(-100 - -40)) =
	 * scrollBy(0, 60). A null page or one that isn't a recycler page is not retried.
	 */
	private final Runnable updateRecyclerPositionRunnable = new RePostRunnable() {
		@Override
		public void run() {
			android.support.v4.app.Fragment currentFragment = getCurrentFragment();
			if(currentFragment instanceof RecyclerViewFragment) {
                if(((RecyclerViewFragment) currentFragment).root == null) {
                    rePost();
                    return;
                }
				RecyclerView recycler = ((RecyclerViewFragment) currentFragment).recycler;

				View firstView = recycler.getChildAt(0);
				int pos = recycler.getChildAdapterPosition(firstView);
				boolean isTopElement = pos == 0;

				// if stuck on 0th position
				if(isTopElement && firstView.getHeight() > 0) {
					// enforce scroll update
					recycler.scrollBy(0, -(int) (header.getTranslationY() - firstView.getTop()));
				}
			}
		}
	};

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.view_pager_floating_header, container, false);
		unbinder = ButterKnife.bind(this, root);
		// Keeps up to three pages on each side alive, so their registered references stay valid
		// while the user swipes.
		viewPager.setOffscreenPageLimit(3);

		header = decorators().pagerInstigator().getHeaderView(inflater, root);
		headerHeight = decorators().pagerInstigator().getHeaderViewHeight();

		// The header must already carry layout params; its height is overwritten in place before
		// it is added to the container.
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = headerHeight;

		pagerContent.addView(header);

		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops references to views of the destroyed layout; the builder and controller are
		// recreated by the next setReference.
		references.clear();
		scrollControllerBuilder = null;
		scrollController = null;

		unbinder.unbind();
	}

	@Override
	protected int viewPagerId() {
		return R.id.view_pager;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set before the first run, so a retry inside updateRefreshRunnable can post itself.
		isStarted = true;
		App.queue.registerListener(this);
		updateRefreshRunnable.run();
	}

	@Override
	public void onStop() {
		// Cleared before callbacks are removed, so a runnable that is already running cannot queue
		// itself again.
		isStarted = false;
		App.queue.unregisterListener(this);
		if(getView() != null) {
			getView().removeCallbacks(updateRefreshRunnable);
			getView().removeCallbacks(updateRecyclerPositionRunnable);
			getView().removeCallbacks(updateToolbarHandlerRunnable);
		}
		super.onStop();
	}

	@Override
	public ToolbarHandler getToolbarHandler() {
		ToolbarHandler handler;

		// are we allowed to deal with this directly ?
		Decorator.ToolbarInstigator toolbarInstigator = decorators().toolbarInstigator();
		// The decorator's handler takes precedence; the current page is asked only when the
		// decorator returns none.
		if(toolbarInstigator != null) {
			handler = toolbarInstigator.getToolbarHandler(this);
			if(handler != null)
				return handler;
		}

		// pass through to recycler
		ActionBarFragment f = getCurrentFragment();
		// Without a current page, a placeholder is returned and a retry is posted; getView() must
		// be non-null at this point.
		if(f == null) {
			getView().post(updateToolbarHandlerRunnable);
			handler = new EmptyToolBarHandler();
		} else {
			handler = f.getToolbarHandler();
		}
		return handler;
	}

	@Override
	public RecyclerView.OnScrollListener getOnScrollListener() {
		return onScrollListener;
	}

	@Override
	public void setReference(RecyclerViewFragment fragment, View reference) {
		// A negative position means the fragment isn't in this pager, and the reference is
		// ignored.
		int position = Tools.getFragmentPosition(viewPager, fragment);
		if(position >= 0) {
			references.put(position, reference);
			if(header instanceof ParallaxDetector.Listener) {
				if(scrollControllerBuilder == null) {
					// Minimum header size is the tab strip height, plus the toolbar height when
					// this is a top-level fragment.
					int minSize = getResources().getDimensionPixelSize(R.dimen.tab_strip_size);
					if(isTopLevelFragment())
						minSize += getResources().getDimensionPixelSize(R.dimen.toolbar_size);
					scrollControllerBuilder =
							RecyclerViewTools
									.setupMotionControl(header)
									.normalReturn(reference)
									.noJump()
									.minSize(minSize)
									.setParallaxListener((ParallaxDetector.Listener) header, fragment.recycler.getId());
				}
				// Only the visible page gets a live controller here; the others' references wait
				// in references until onPageSelected picks them.
				if(position == viewPager.getCurrentItem()) {
					scrollController = scrollControllerBuilder.normalReturn(reference).build();
				}
			}
		}
	}

	@Override
	public int getHeaderHeight() {
		return headerHeight;
	}

	@Override
	public void onPageSelected(int position) {
		// A missing reference keeps the previous controller; afterwards refresh, list position and
		// toolbar are synced, in that order.
		super.onPageSelected(position);

		// update data to current page in floating header
		View reference = references.get(position);
		if(reference != null) {
			scrollController = scrollControllerBuilder.normalReturn(reference).build_dontExecuteFirstPass();
		}

		updateRefreshRunnable.run();
		updateRecyclerPositionRunnable.run();
		updateToolbarHandlerRunnable.run();
	}

	/**
	 * rePost posts the runnable to the view's queue again, and does nothing once the view is gone
	 * or the fragment has stopped, which ends the retry loop.
	 */
	abstract class RePostRunnable implements Runnable {
		// retries later while the view exists and the fragment is started
		void rePost() {
			if(getView() != null && isStarted) {
				getView().post(this);
			}
		}
	}

	@Override
	public void onStatusUpdate(Request request, int status, Object object) {
		updateRefreshRunnable.run();
	}

}
