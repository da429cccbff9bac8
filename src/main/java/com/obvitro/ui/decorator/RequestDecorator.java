/*
 * Drives a paged list screen: builds a request from the screen's arguments, lets a RequestManager
 * fill a list kept in Storage, and feeds that list to a GenericPotatoAdapter whose holder classes
 * come from the arguments bundle. As a queue listener it toggles the swipe-refresh spinner for
 * front fetches and the footer for back fetches, telling the two apart by tags derived from the
 * request URL. getAdapter creates the tags and the manager, so the event handlers rely on it
 * having run. The manager lives for the Mortar scope, while the adapter, resolver and context
 * factory are rebuilt for each view and dropped in onDropView.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.OnLoadMoreEvent;
import com.cybetor.obvitro.bus.OnRefreshEvent;
import com.cybetor.obvitro.storage.StorageResolver;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Threading;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.GenericPotatoAdapter;
import com.obvitro.generics.GenericResolver;
import com.obvitro.holders.DummyHolder;
import com.obvitro.mjolnir.ListStorageRequestExecutor;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mortar.MortarScope;

public class RequestDecorator extends BindableDeco implements
        ObservableRequestQueue.Listener,
        Deco.InstigateGetAdapter,
        Deco.InstigateGetContextFactory,
        ListPositionDecorator.ListName, RequestManager.Listener {

    @Nullable
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @Nullable
    @BindView(R.id.refresh)
    SmarterSwipeRefreshLayout refresh;

    private RequestManager requestManager;
    private GenericPotatoAdapter adapter;
    private GenericResolver resolver;
    private GenericContextFactory contextFactory;
    /**
     * True only between onTakeView and onDropView; onListReset refetches only while this is set.
     */
    private boolean isVisible;

    private boolean useFooter = true;
    private String requestFrontTag;
    private String requestBackTag;
    private String scopeName;

    @Override
    public RecyclerView.Adapter getAdapter(Context context) {
        Bundle bundle = getDecorated().getArguments();
        RequestBuilder rb = getDecorators().getRequestBuilder();
        Storage storage = StorageResolver.resolveTypeFromViewHolder(bundle);
        // The list is stored in the resolved Storage under its class name, with the request URL as
        // meta tag.
        ListStorageRequestExecutor sre = rb.with(App.the().account()).metaTag(rb.toUrl()).storeList(storage.classname()).in(storage);


        // tags are used to prevent duplicate fetches etc.
        String tag = rb.toUrl();
        // Both tags come from the URL alone, so two screens built for the same URL share the same
        // tags.
        requestFrontTag = "requestFront_" + tag;
        requestBackTag = "requestBack_" + tag;

        int minVisiblePosition = getDecorated().getArguments().getInt("NavIntent.key.position", 0);
        // The manager is made once per scope and reused when the view is recreated; onExitScope
        // nulls it so the next getAdapter builds a fresh one.
        if(requestManager == null) {
            requestManager = new RequestManager()
                    .setDefaultTag(requestFrontTag)
                    .addListener(this);
            if (bundle.containsKey("NavigationIntent.key.listName")) requestManager.forceName(bundle.getString("NavigationIntent.key.listName"));
            getDecorators().onSetupRequestManager(requestManager);
            requestManager.manage(sre, App.queue, minVisiblePosition);
        }

        // prep resolver
        resolver = new GenericResolver(getContextFactory().registerService("com.cybetor.obvitro.bus.BUS_SERVICE", bus))
                .dummyHolder(new DummyHolder.Builder());

        resolver.setBundle(bundle);

        // resolve holders
        resolveHolders(resolver, bundle);

        // The adapter reads requestManager.list directly, so items the manager loads appear
        // through it.
        adapter = new GenericPotatoAdapter(resolver, requestManager.list);

        // Bootstrap items are shown only while the stored list is empty; Photo entries have
        // entityfiedDescription cleared before the adapter gets them.
        if(requestManager.list.size() == 0 && getDecorated().getArguments().containsKey("NavIntent.key.bootstrap")) {
            List bootstrap = (List) getDecorated().getArguments().getSerializable("NavIntent.key.bootstrap");
            for(Object o : bootstrap) {
                if(o instanceof Photo) ((Photo) o).entityfiedDescription = null;
            }
            adapter.bootstrap(bootstrap);
        }

        return adapter;
    }

    @Override
    public GenericContextFactory getContextFactory() {
        // The factory is created only once the decorated view exists, so this returns null before
        // any view, and it is torn down and cleared in onDropView.
        if(decorated.view() != null) {
            if(contextFactory == null) contextFactory = new GenericContextFactory();
        }
        return contextFactory;
    }

    @Override
    public void onListReset() {
        if(isVisible) {
            enqueueFrontIfNecessary();
        }
    }

    @Override
    public String getListName() {
        // Returns an empty string when there is no manager, because the resulting exception is
        // caught.
        String name = "";
        try {
            name = requestManager.name;
        } catch (Exception ignored) { }
        return name;
    }

    /**
     * Each listed class is either a SubResolver, created through its no-argument constructor, or a
     * GenericHolder that is registered; other classes are skipped, and one exception stops the
     * classes after it.
     */
    static void resolveHolders(GenericResolver resolver, Bundle bundle) {
        List<Class> list = getClassesByKey(bundle, "NavigationIntent.key.viewHolder");
        if(list != null) {
            try {
                Iterator<Class> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Class clazz = iterator.next();
                    if(GenericResolver.SubResolver.class.isAssignableFrom(clazz)) resolver.subResolver((GenericResolver.SubResolver) clazz.newInstance());
                    else if(GenericHolder.class.isAssignableFrom(clazz)) resolver.registerHolder(clazz);
                }
            } catch (Exception e) {
                Log.e(resolver, "resolveHolders", e);
            }
        }
    }

    /**
     * Accepts either a List or a single value under the key; a missing value gives an empty list,
     * so the result is never null.
     */
    public static List<Class> getClassesByKey(Bundle bundle, String key) {
        final List classList;
        Serializable value = bundle.getSerializable(key);
        if (value instanceof List) {
            classList = (List) value;
        } else {
            classList = new ArrayList<>();
            if(value != null) classList.add(value);
        }
        return classList;
    }

    void footer(int v) {
        View f;
        if(recycler != null) {
            f = getDecorators().getFooter();
        } else {
            f = null;
        }
        if(f != null) f.setVisibility(v);
    }

    @Subscribe
    public void onLoadMore(OnLoadMoreEvent event) {
        // Events from another screen's recycler are ignored.
        if(recycler == event.recyclerView) {
            if(recycler != null) {
                // When no back fetch is enqueued, the footer is hidden so it doesn't keep
                // spinning.
                // A list still empty waits for its front page; a back page now would fetch it twice.
                if(!requestManager.list.isEmpty() && requestManager.enqueueBack(App.queue, null, requestBackTag)) {
                    if(useFooter) footer(View.VISIBLE);
                } else {
                    footer(View.GONE);
                }
            }
        }
    }

    @Subscribe
    public void onRefreshEvent(OnRefreshEvent event) {
        // Matches when the event's recycler equals ours, or when it carries no recycler and its
        // scope name equals ours; for example, a null recycler with another scope's name is
        // ignored.
        if((event.recyclerView != null || scopeName.equals(event.scopeName)) && // if scopeName matches, cool. otherwise recyclerView both set and equal
                (event.recyclerView == null || event.recyclerView.equals(recycler))) {
            // When nothing is enqueued, no status update will come to stop the spinner, so it is
            // turned off here.
            boolean enqueued = requestManager.enqueueFront(App.queue, ListStorageRequestExecutor.forceFrontFetch(), requestFrontTag);
            // no front fetch?
            if(!enqueued) try { refresh.setRefreshing(false); } catch (Exception ignored) { }
        }
    }

    @Override
    public void onStatusUpdate(Request request, int status, Object result) {
        try {
            // statuses 1, 2 and 3 mean the request is done
            boolean finished = status == 2 || status == 1 || status == 3;
            if(!TextUtils.isEmpty(requestFrontTag) && requestFrontTag.equals(request.getTag())) {
                // For the front tag the spinner shows while the request runs and stops once the
                // status is 1, 2 or 3.
                refresh.setRefreshing(!finished);
            } else if(useFooter && !TextUtils.isEmpty(requestBackTag) && requestBackTag.equals(request.getTag())) {
                if(finished) {
                    footer(View.GONE);
                } else if(adapter.getItemCount() == 0) {
                    footer(View.VISIBLE);
                }
            }
        } catch (Exception ignored) { }
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        this.scopeName = scope.getName();

        // Registered here and unregistered in onExitScope, so status updates arrive only while the
        // scope is alive.
        App.queue.registerListener(this);
    }

    @Override
    protected void onExitScope() {
        super.onExitScope();

        App.queue.unregisterListener(this);
        if(requestManager != null) {
            getDecorators().onClearRequestManager(requestManager);
            requestManager.tearDown();
            requestManager = null;
        }
    }

    @Override
    public void onTakeView(View view, Bundle savedViewState) {
        super.onTakeView(view, savedViewState);
        // Restores the spinner when a front fetch with this screen's tag is already in flight,
        // such as when the view is recreated during a fetch.
        checkFrontFetch();

        isVisible = true;
        useFooter = true;
        enqueueFrontIfNecessary();
    }

    @Override
    public void onDropView(View view) {
        isVisible = false;

        // Torn down here so that the next getAdapter builds a new adapter for the new view.
        if(adapter != null) {
            adapter.tearDown();
            adapter = null;
        }

        if(contextFactory != null) {
            contextFactory.tearDownServices();
            contextFactory = null;
        }

        resolver = null;

        super.onDropView(view);
    }

    private void enqueueFrontIfNecessary() {
        try {
            // Posted to the UI thread rather than run directly; the runnable reads the first
            // child's adapter position when it runs.
            Threading.UI.post(new EnqueueFrontIfNecessary(recycler, requestManager));
        } catch (Exception ignored) { }
    }

    private void checkFrontFetch() {
        boolean isFrontOngoing = false;
        try {
            Iterable<Request> requests = App.queue.ongoing();
            for (Request r : requests) {
                // A request with a null tag throws here; the exception is caught and the spinner
                // is left as it was.
                if(r.getTag().equals(requestFrontTag)) {
                    isFrontOngoing = true;
                    break;
                }
            }
            refresh.setRefreshing(isFrontOngoing);
        } catch (Exception ignore) { }
    }

    public String getRequestFrontTag() {
        return requestFrontTag;
    }

    public String getRequestBackTag() {
        return requestBackTag;
    }

    /**
     * Weak references keep a pending post from holding the recycler or manager alive; if either
     * has been cleared, the resulting exception is caught and nothing is enqueued.
     */
    private static class EnqueueFrontIfNecessary implements Runnable {
        WeakReference<RecyclerView> _rv;
        WeakReference<RequestManager> _rm;

        EnqueueFrontIfNecessary(RecyclerView rv, RequestManager rm) {
            _rv = new WeakReference<>(rv);
            _rm = new WeakReference<>(rm);
        }

        @Override
        public void run() {
            try {
                RecyclerView rv = _rv.get();
                // With no children getChildAt returns null and the position is
                // RecyclerView.NO_POSITION, -1.
                int p = rv.getChildAdapterPosition(rv.getChildAt(0));
                _rm.get().enqueueFrontIfNecessary(App.queue, p);
            } catch (Exception ignore) { }
        }
    }
}
