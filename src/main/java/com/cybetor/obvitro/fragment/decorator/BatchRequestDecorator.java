/*
 * Drives a paged discover feed in a RecyclerViewFragment. A BatchRequestManager owns the list and
 * enqueues requests on App.queue, tagged front for pull-to-refresh and back for load-more. Bus
 * events from this fragment's recycler trigger those requests, and queue status updates toggle the
 * refresh spinner and the footer progress bar. getAdapter builds a resolver and a BatchAdapter
 * over the manager's list and wraps them with the footer. Bus and queue listeners live from
 * onStart to onStop, the list subscription lives from onViewCreated to onDestroyView, and the last
 * successful refresh time survives instance state.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.adapter.BatchAdapter;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnLoadMoreEvent;
import com.cybetor.obvitro.bus.OnRefreshEvent;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.generics.GenericResolver;
import com.obvitro.holders.DummyHolder;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.BatchRequestManager;
import com.obvitro.storage.Storage;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class BatchRequestDecorator extends Decorator implements Decorator.RecyclerAdapterInstigator, ObservableRequestQueue.Listener, Storage.Subscription {

  /**
   * Name under which the manager is registered in the fragment's contextFactory, so resolved
   * holders can look it up.
   */
  public static final String BATCH_REQUEST_MANAGER_SERVICE = BatchRequestManager.class.getName();
  private static final String KEY_LAST_SUCCESSFUL_UPDATE = "BatchRequestDecorator.lastUpdate";

  /**
   * The two tags let onStatusUpdate tell refresh requests from load-more requests.
   */
  public static final String TAG_DISCOVER_FRONT = "BatchRequestDecorator.front";
  public static final String TAG_DISCOVER_BACK = "BatchRequestDecorator.back";


  RecyclerViewFragment fragment;
  private Bus bus;
  Handler handler;
  BatchRequestManager manager;

  // internals

  GenericResolver resolver;
  BatchAdapter adapter;

  protected boolean isTablet = App.getDeviceInfo().isTablet;

  @Override
  public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
    this.fragment = (RecyclerViewFragment) fragment;

    RequestBuilder builder = this.fragment.getRequestBuilder();

    // Manager and bus are created only if absent; onDestroy nulls the manager, so a later onCreate
    // builds a new one.
    if (manager == null) {
      manager = new BatchRequestManager(builder, "discover");
    }

    if (bus == null)
      bus = BusService.get(fragment.getActivity());

    // Created on the calling thread, so it posts to that thread's looper.
    handler = new Handler();

    // Restores the refresh timestamp that onSaveInstanceState stored.
    if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAST_SUCCESSFUL_UPDATE)) {
      manager.lastSuccessfulUpdate = savedInstanceState.getLong(KEY_LAST_SUCCESSFUL_UPDATE);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    manager.list.subscribe(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Only positive timestamps are saved, so a value of 0 is never written.
    if (manager != null && manager.lastSuccessfulUpdate > 0)
      outState.putLong(KEY_LAST_SUCCESSFUL_UPDATE, manager.lastSuccessfulUpdate);
  }

  @Override
  public void onResume() {
    // Assumes getAdapter has already created the adapter before resume.
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onPause() {
    // Persists the list on every pause.
    BatchRequestManager.saveList(manager.list);
  }

  @Override
  public void onDestroyView() {
    manager.list.unsubscribe(this);

    // The adapter is torn down and both it and the resolver are dropped, so the next getAdapter
    // rebuilds them for the new view.
    if (adapter != null) {
      adapter.tearDown();
      adapter = null;
    }

    resolver = null;
  }

  @Override
  public void onDestroy() {
    fragment = null;
    manager = null;
    super.onDestroy();
  }

  @Subscribe
  public void onRefreshEvent(OnRefreshEvent e) {
    // The bus carries events from every recycler, so only this fragment's recycler reacts. The
    // spinner stays on only if enqueue returns true.
    if (fragment.recycler == e.recyclerView) {
      setPullRefreshing(manager.enqueue(App.queue, TAG_DISCOVER_FRONT));
    }
  }

  @Subscribe
  public void onLoadMore(OnLoadMoreEvent e) {
    if (fragment.recycler == e.recyclerView) {
      // Load-more shows no spinner; the footer progress bar is handled in onStatusUpdate.
      manager.enqueue(App.queue, TAG_DISCOVER_BACK);
    }
  }

  /**
   * A missing fragment or refresh view raises NullPointerException, which is ignored.
   */
  void setPullRefreshing(final boolean value) {
    try {
      fragment.refresh.setRefreshing(value);
    } catch(NullPointerException ignore) {    }
  }

  @Override
  public void onStatusUpdate(Request r, int status, Object obj) {
    // Statuses 1, 2 and 3 count as finished; any other status shows progress.
    boolean isFinished = status == 2 || status == 1 || status == 3;
    if (TAG_DISCOVER_FRONT.equals(r.getTag())) {
      setPullRefreshing(!isFinished);

      // Any finished front request, whichever of the three statuses, updates the timestamp.
      if (isFinished && manager != null)
        manager.lastSuccessfulUpdate = System.currentTimeMillis();
    } else if (TAG_DISCOVER_BACK.equals(r.getTag())) {
      try {
        // The footer progress bar is found by tag; a missing fragment, footer or bar is ignored
        // through the catch.
        View progBar = fragment.footer.findViewWithTag("RecyclerViewFragment.progress_bar_tag");
        progBar.setVisibility(isFinished ? View.GONE : View.VISIBLE);

        // don't allow onLoadMore to be called multiple times
        // if new data was appended, it will be called again
        // note: this is not bullet-proof
        if (isFinished) {
          fragment.onScrollListener.setLoadMoreListenerCalled(false);
        }
      } catch(NullPointerException ignore) {      }
    }
  }

  //get the existing adapter and register a new ViewResolver
  @Override
  public RecyclerView.Adapter getAdapter(Decorators decorators) {
    if (resolver == null) {
      // The manager is registered as a service before the resolver is built, so holders it creates
      // can reach it.
      fragment.contextFactory.registerService(BATCH_REQUEST_MANAGER_SERVICE, manager);
      //register an empty ViewResolver
      resolver = new GenericResolver(fragment.contextFactory)
          .dummyHolder(new DummyHolder.Builder());

      registerResolver(resolver, fragment);
      // The resolver gets a copy of the arguments, not the fragment's own bundle.
      resolver.setBundle(new Bundle(fragment.getArguments()));
    }

    if (adapter == null) {
      adapter = new BatchAdapter(resolver, manager.list);
    }

    // Each call returns a new wrapper around the same BatchAdapter; the footer is added only if
    // the fragment has one.
    WrapAdapter wrapAdapter = new WrapAdapter(adapter);
    if (fragment.footer != null) {
      wrapAdapter.addFooter(fragment.footer);
    }

    return wrapAdapter;
  }

  @Override
  public void onStart() {
    // Registered in onStart; onStop unregisters in reverse order.
    bus.register(this);
    App.queue.registerListener(this);
  }

  @Override
  public void onStop() {
    App.queue.unregisterListener(this);
    bus.unregister(this);
  }

  @Override
  public void onUpdate(Storage.Subscription.Action action) {
    if ("batchLoaded".equals(action.name)) {
      try {
        // Scrolls by the search bar height minus 8dp; any failure is ignored.
        fragment.recycler.smoothScrollBy(0, SearchDiscoverDecorator.searchbarHeight()-Tools.dp2px(8));
      } catch (Throwable ignore) {
      }
    } else if ("got location".equals(action.name) && manager != null) {
      // the fix asked for after the enable-location card's permission (CardLocation.GotPermission)
      manager.lastSuccessfulUpdate = 0;
      // Resetting the timestamp to 0 leaves nothing to save until the next finished refresh; the
      // spinner follows enqueue's result.
      setPullRefreshing(manager.enqueue(App.queue, TAG_DISCOVER_FRONT));
    }
  }
}
