/*
 * Connects a RecyclerView to a batch-loaded list inside a Mortar scope. Entering the scope creates
 * a BatchRequestManager and registers with App.queue. getAdapter builds a resolver once per view,
 * using a context factory that holds the manager, and wraps manager.list in a BatchAdapter. Otto
 * refresh and load-more events for this recycler enqueue requests tagged front or back. Queue
 * status updates for those tags then drive the refresh spinner, the footer and the load-more flag.
 * Dropping the view tears down the adapter and factory services, and exiting the scope saves the
 * list and unregisters from the queue.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import butterknife.BindView;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.BatchAdapter;
import com.cybetor.obvitro.bus.OnLoadMoreEvent;
import com.cybetor.obvitro.bus.OnRefreshEvent;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.GenericResolver;
import com.obvitro.holders.DummyHolder;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;
import com.obvitro.recyclerviewtools.StaggeredLayoutManagerUtils;
import com.obvitro.sdk.BatchRequestManager;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;
import com.squareup.otto.Subscribe;

import mortar.MortarScope;

public class BatchDecorator extends BindableDeco implements ObservableRequestQueue.Listener, Storage.Subscription,
        Deco.InstigateGetAdapter,
        Deco.InstigateGetContextFactory,
        RequestManager.Listener {

    private static final String KEY_LAST_SUCCESSFUL_UPDATE = "BatchRequestDecorator.lastUpdate";

    /**
     * Key under which the manager is registered in the context factory in getAdapter.
     */
    public static final String BATCH_REQUEST_MANAGER_SERVICE = BatchRequestManager.class.getName();

    public static final String DEFAULT_LIST_NAME = "discover";
    /**
     * The front and back tags tell refresh requests from load-more requests when statuses arrive
     * in onStatusUpdate.
     */
    public static final String TAG_DISCOVER_FRONT = "BatchRequestDecorator.front";
    public static final String TAG_DISCOVER_BACK = "BatchRequestDecorator.back";

    /**
     * Both bindings are nullable and may be absent from the layout, so each use guards against
     * null.
     */
    @Nullable@BindView(R.id.refresh)SmarterSwipeRefreshLayout refresh;
    @Nullable@BindView(R.id.recycler)RecyclerView recycler;

    private BatchRequestManager manager;
    private BatchAdapter adapter;
    private GenericResolver resolver;
    private GenericContextFactory contextFactory;

    @Override protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);

        // The manager belongs to the scope rather than to a view, so its list outlives view drops
        // until onExitScope saves it.
        manager = new BatchRequestManager(getDecorators().getRequestBuilder(), DEFAULT_LIST_NAME);
        App.queue.registerListener(this);
    }

    @Override public void onDropView(View view) {
        if(adapter != null) {
            adapter.tearDown();
            adapter = null;
        }

        if(contextFactory != null) {
            contextFactory.tearDownServices();
            contextFactory = null;
        }

        // Clearing the resolver makes the next getAdapter build a new one against a fresh context
        // factory.
        resolver = null;

        super.onDropView(view);
    }

    @Override protected void onExitScope() {
        super.onExitScope();

        if(manager != null) {
            // The list is saved before the manager reference is dropped.
            BatchRequestManager.saveList(manager.list);
            manager = null;
        }

        App.queue.unregisterListener(this);
    }

    /**
     * The resolver is built once per view and reused, while a new adapter over the same
     * manager.list is created on each call.
     */
    @Override public RecyclerView.Adapter getAdapter(Context context) {
        if(resolver == null) {
            resolver = new GenericResolver(getContextFactory().registerService(BATCH_REQUEST_MANAGER_SERVICE, manager))
                    .dummyHolder(new DummyHolder.Builder());
            RequestManagerListProvider.resolveHolders(resolver, decorated.getArguments());
            // copy stored args to dynamic ones
            resolver.setBundle(new Bundle(decorated.getArguments()));
        }
        adapter = new BatchAdapter(resolver, manager.list);
        return adapter;
    }

    @Override public GenericContextFactory getContextFactory() {
        // No factory is created until a view exists, so before that this returns null.
        if(decorated.view() != null && contextFactory == null) {
            contextFactory = new GenericContextFactory();
        }
        return contextFactory;
    }

    @Override public void onListReset() {

    }

    @Override public void onStatusUpdate(Request req, int status, Object data) {
        // statuses 1, 2 and 3 mean the request is no longer running
        boolean stopped = (status == 2 || status == 1 || status == 3);

        try {
            // While a front request runs the spinner shows; for example, status 2 gives stopped
            // true, which hides the spinner and stamps lastSuccessfulUpdate.
            if (TAG_DISCOVER_FRONT.equals(req.getTag())) { // refresh
                if (refresh != null) refresh.setRefreshing(!stopped);
                if(stopped && manager != null) manager.lastSuccessfulUpdate = System.currentTimeMillis();
            } else if (TAG_DISCOVER_BACK.equals(req.getTag())) { // load more
                if (recycler != null) {
                    if (recycler.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        StaggeredLayoutManagerUtils.onItemChanged(recycler, 0);
                    }
                }
                // The footer shows while a load-more request runs and is hidden once it stops.
                footer(stopped ? View.GONE : View.VISIBLE);

                LoadMoreDecorator deco = (LoadMoreDecorator) getDecorators().getFirstDecoratorOfType(LoadMoreDecorator.class);
                // Clearing the flag lets the scroll listener fire another load-more; if no
                // LoadMoreDecorator exists, the resulting exception is swallowed by the catch
                // below.
                if (stopped) deco.onScrollListener.setLoadMoreListenerCalled(false);
            }
        } catch(Exception e) { /* ignored */ }
    }

    @Override public void onUpdate(Action action) {

        if("batchLoaded".equals(action.name)) {
            try {
                // After a batch loads, the list scrolls by the search bar height less 8dp, and any
                // failure is ignored.
                recycler.smoothScrollBy(0, SearchDiscoverDecorator.searchbarHeight() - Tools.dp2px(8));
            } catch(Throwable t) {/* ignored */}
        }
    }

    void footer(int v) {
        // The footer is only looked up while the recycler is bound.
        View footer = recycler != null ? getDecorators().getFooter() : null;
        if (footer != null) {
            footer.setVisibility(v);
        }
    }

    @Subscribe public void onRefreshEvent(OnRefreshEvent event) {
        // Events carry their RecyclerView, so events for other lists, or events arriving while
        // unbound, are ignored.
        if(recycler != event.recyclerView || recycler == null) return;

        boolean success = manager.enqueue(App.queue, TAG_DISCOVER_FRONT);
        try {
            // The spinner shows only if enqueue reported success; refresh may be unbound, hence
            // the caught NullPointerException.
            refresh.setRefreshing(success);
        } catch(NullPointerException e) {
            // ignored
        }
    }

    @Subscribe public void onLoadMore(OnLoadMoreEvent event) {
        if(recycler != event.recyclerView || recycler == null) return;

        // The footer and load-more flag are updated later, when onStatusUpdate sees this tag.
        manager.enqueue(App.queue, TAG_DISCOVER_BACK);
    }
}
