/*
 * Hosts a view pager whose layout and page adapter come from the decorators' PagerInstigator, with
 * an optional tab strip. A PagerTabController links pager and tabs and calls back into this
 * fragment, which records the selected position, saves it across instance state and passes
 * selections on to the decorators. A page requested before the view exists is kept as pending and
 * applied in onResume. Visibility changes are forwarded to the current page fragment and to the
 * decorators, in opposite orders for showing and hiding.
 */
package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewGroupCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.ScrollToTop;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.utils.PagerTabController;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.ui.view.BetterViewPager;

public class ViewPagerFragment extends DecoratedFragment implements PagerTabController.Listener {
  /**
   * Bundle key for currentSelected, prefixed with the canonical class name so it cannot clash with
   * keys written by the superclass.
   */
  private static final String KEY_POSITION = ViewPagerFragment.class.getCanonicalName() + ".key.position";

  @BindView(R.id.pager) BetterViewPager pager;

  /**
   * Nullable because the layout chosen by the PagerInstigator may have no tab view.
   */
  @Nullable @BindView(R.id.tab) TabLayout tab;
  private Unbinder unbinder;

  public PagerAdapter adapter;
  private PagerTabController pagerTabController;
  /**
   * Last position reported through onSelected or onReselected, or restored from saved state in
   * onCreate.
   */
  private int currentSelected = 0;

  /**
   * Page waiting to be selected once the pager is bound; -1 means nothing is pending.
   */
  private int shouldSelectItem = -1;
  private boolean shouldSelectItemSmoothScroll;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState == null) {
      // No view is bound in onCreate, so pager is null and this call only stores the position as
      // pending, with smooth scrolling; onResume applies it. The position defaults to 0.
      setViewPagerCurrentItem(getArguments().getInt("NavIntent.key.position", 0), true);
    } else {
      // On recreation only the recorded position is restored and no pending selection is queued.
      currentSelected = savedInstanceState.getInt(KEY_POSITION, 0);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Decorator.PagerInstigator pagerInstigator = decorators().pagerInstigator();
    // attachToRoot is false because the fragment returns the root and the framework attaches it.
    View root = inflater.inflate(pagerInstigator.getLayoutId(), container, false);

    unbinder = ButterKnife.bind(this, root);

    // Marks the pager as a single transition group, so activity transitions treat it as one unit.
    ViewGroupCompat.setTransitionGroup(pager, true);

    // Pages are nested fragments, so they use the child fragment manager, the same one
    // getCurrentFragment searches.
    adapter = pagerInstigator.getPagerAdapter(getChildFragmentManager());
    pager.setAdapter(adapter);

    if (tab != null) {
      // If setupTabs returns false, the decorator did not configure the tabs, so tabs are built
      // from the adapter's pages.
      if(!decorators().pagerInstigator().setupTabs(tab)) {
        tab.setTabsFromPagerAdapter(pager.getAdapter());
      }
    }

    // Built after the adapter and tabs are in place. setViewPagerCurrentItem relies on it whenever
    // pager is bound.
    pagerTabController = new PagerTabController(pager, tab, this);

    return root;
  }

  /**
   * Hack to handle selecting item too soon in onCreate.
   */
  @Override
  public void onResume() {
    super.onResume();

    // Applies a selection requested while the pager was still null; setViewPagerCurrentItem then
    // clears it.
    if (shouldSelectItem != -1)
      setViewPagerCurrentItem(shouldSelectItem, shouldSelectItemSmoothScroll);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(KEY_POSITION, currentSelected);
  }

  @Override
  public void onDestroyView() {
    // The controller is destroyed before unbinding. Unbinding nulls pager, so later selection
    // requests are queued instead of reaching the destroyed controller.
    pagerTabController.destroy();
    adapter = null;
    unbinder.unbind();
    super.onDestroyView();
  }

  @Override
  protected void onBecomeVisible() {
    // On becoming visible the current page is told first and the decorators second;
    // onBecomeInvisible reverses this order.
    DecoratedFragment f = getCurrentFragment();
    if (f != null) {
      f.onBecomeVisible();
    }
    decorators().onBecomeVisible();
  }

  @Override
  protected void onBecomeInvisible() {
    decorators().onBecomeInvisible();
    DecoratedFragment f = getCurrentFragment();
    if (f != null) {
      f.onBecomeInvisible();
    }
  }

  @Override
  public void onSelected(int position, int type) {
    currentSelected = position;
    decorators().invokeOnSelected(position, type);
  }

  @Override
  public void onReselected(int position) {
    currentSelected = position;
    decorators().invokeOnReselected(position);
    // Reselecting the current tab posts ScrollToTop on the activity's bus with the current page,
    // which may be null.
    BusService.get(getActivity()).post(new ScrollToTop(getCurrentFragment()));
  }

  /**
   * Return current visible fragment, if any
   */
  public DecoratedFragment getCurrentFragment() {
    // Pager is null before onCreateView and after onDestroyView.
    if (pager == null) {
      return null;
    } else {
      Fragment f = Tools.getFragmentByPosition(getChildFragmentManager(), pager, pager.getCurrentItem());
      // Pages that are not DecoratedFragments are reported as null.
      return f instanceof DecoratedFragment ? (DecoratedFragment) f : null;
    }
  }

  /**
   * With a bound pager this selects at once and clears any pending request. Otherwise it stores
   * item and smoothScroll for onResume, and a later call replaces an earlier one.
   */
  public void setViewPagerCurrentItem(int item, boolean smoothScroll) {
    if (pager != null) {
      pagerTabController.setCurrentItem(item, smoothScroll);
      shouldSelectItem = -1;
      shouldSelectItemSmoothScroll = false;
    } else {
      shouldSelectItem = item;
      shouldSelectItemSmoothScroll = smoothScroll;
    }
  }

  public int getCurrentSelected() {
    return currentSelected;
  }
}
