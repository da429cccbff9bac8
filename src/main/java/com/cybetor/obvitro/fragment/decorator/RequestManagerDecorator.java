/*
 * Builds and drives a RequestManager that pages a stored list into a RecyclerView fragment and
 * keeps its spinners in step. getAdapter creates the manager from the fragment's RequestBuilder,
 * derives front and back request tags from its URL, restores a saved scroll position and wraps a
 * GenericPotatoAdapter with the fragment's footer. Between onStart and onStop it listens on the
 * event bus and the shared App.queue. Load-more events enqueue back pages, refresh events enqueue
 * front pages, and queue status updates matched by tag toggle the pull-to-refresh and footer
 * spinners. Becoming visible and list resets ask the manager for a front fetch if one is needed.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnLoadMoreEvent;
import com.cybetor.obvitro.bus.OnRefreshEvent;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.storage.StorageResolver;
import com.cybetor.obvitro.utils.UiRunnable;
import com.obvitro.generics.GenericPotatoAdapter;
import com.obvitro.generics.GenericResolver;
import com.obvitro.holders.DummyHolder;
import com.obvitro.mjolnir.ListStorageRequestExecutor;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * manages a {@link RequestManager} we need to have a class for this because we want to offer
 * implementations for different types of requests
 */
public class RequestManagerDecorator extends Decorator
        implements Decorator.RecyclerAdapterInstigator, ObservableRequestQueue.Listener, RequestManager.Listener {

    private RequestManager requestManager;
    private GenericPotatoAdapter adapter;

    private String requestFrontTag;
    private String requestBackTag;

    private boolean useFooter = true;
    /**
     * Set by onBecomeVisible and cleared by onBecomeInvisible; onListReset only enqueues a front
     * fetch while it is true.
     */
    private boolean isVisible; // true while the fragment is visible

    private GenericResolver resolver;

    RecyclerViewFragment fragment;

    Bus bus;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        this.fragment = (RecyclerViewFragment) fragment;
        // The bus is looked up once per decorator instance and reused on later onCreate calls.
        if(bus == null)
            bus = BusService.get(fragment.getActivity());
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Lets the other decorators configure, for the new view, the manager that getAdapter last
        // built.
        fragment.decorators().invokeOnSetupRequestManager(requestManager);
    }

    @Override
    public void onDestroyView() {
        // Adapter and resolver are dropped so the next getAdapter call builds fresh ones for the
        // new view. The manager is kept until onDestroy or the next getAdapter.
        adapter.tearDown();
        adapter = null;
        resolver = null;
    }

    @Override
    public void onDestroy() {
        fragment = null;
        if (requestManager != null) {
            requestManager.removeListener(this);
            requestManager = null;
        }

        // With the tags cleared, the isEmpty checks in onStatusUpdate stop matching any request.
        requestFrontTag = null;
        requestBackTag = null;
    }

    @Override
    public RecyclerView.Adapter getAdapter(Decorators decorators) {
        // An existing manager is cleared, torn down and dropped, so the creation block below
        // builds a fresh one.
        if(requestManager != null) {
            decorators.invokeOnClearRequestManager(requestManager);
            requestManager.tearDown();
            requestManager.removeListener(this);
            requestManager = null;
        }
        // Always true here, since any earlier manager was just dropped above.
        if(requestManager == null) {
            Storage storage = StorageResolver.resolveTypeFromViewHolder(fragment.getArguments());
            RequestBuilder rb = fragment.getRequestBuilder();
            ListStorageRequestExecutor sre = 
                rb.with(App.the().account())
                    .metaTag(rb.toUrl())
                    .storeList(storage.classname())
                    .in(storage);

            // Both tags derive from the request URL; for a URL "u" they are "requestFront_u" and
            // "requestBack_u", and the manager uses the front tag as its default.
            String tag = rb.toUrl();
            requestFrontTag = "requestFront_" + tag;
            requestBackTag = "requestBack_" + tag;

            requestManager = new RequestManager()
                    .setDefaultTag(requestFrontTag)
                    .addListener(this);

            // An explicit list name in the arguments overrides the manager's own naming.
            if (fragment.getArguments().containsKey("NavigationIntent.key.listName"))
                requestManager.forceName(fragment.getArguments().getString("NavigationIntent.key.listName"));

            // Starts at item 0 unless a RecyclerPositionDecorator holds position data saved under
            // this request path. In that case managing resumes from the saved item.
            int firstVisibleItem = 0;
            RecyclerPositionDecorator posDecor = 
                (RecyclerPositionDecorator)decorators
                .getFirstDecoratorOfType(RecyclerPositionDecorator.class);
            if(posDecor != null) {
                RecyclerPositionDecorator.PositionData pd = posDecor.getPositionDataForKey(rb.path);
                if(pd != null) {
                    firstVisibleItem = pd.position;
                }
            }
            
            // Decorators get to configure the manager before manage() starts issuing requests on
            // App.queue.
            decorators.invokeOnSetupRequestManager(requestManager);
            requestManager.manage(sre, App.queue, firstVisibleItem);
        }

        if(resolver == null) {
            resolver = new GenericResolver(fragment.contextFactory)
                            .dummyHolder(new DummyHolder.Builder());
            
            // The resolver receives a copy of the arguments, so later changes to its bundle do not
            // reach the fragment's own arguments.
            resolver.setBundle(new Bundle(fragment.getArguments()));
            registerResolver(resolver, fragment);
        }
        if (adapter == null) {
            adapter = new GenericPotatoAdapter(resolver, requestManager.list);
            
            // load from bootstrap
            if(requestManager.list.size() == 0 && fragment.getArguments().containsKey("NavIntent.key.bootstrap")) {
                // The bootstrap list is used only while the manager's list is still empty, so
                // loaded data is not replaced; the cast expects the argument to hold Photo
                // objects.
                List<Photo> list = (List<Photo>)fragment.getArguments().getSerializable("NavIntent.key.bootstrap");
                for(Photo p : list) p.entityfiedDescription = null;
                adapter.bootstrap(list);
            }
        }

        // A new WrapAdapter is built on each call, and the footer is attached only when the
        // fragment has one.
        WrapAdapter wrapAdapter = new WrapAdapter(adapter);
        if (fragment.footer != null)
            wrapAdapter.addFooter(fragment.footer);
        return wrapAdapter;
    }

    @Subscribe
    public void onLoadMore(OnLoadMoreEvent event) {
        // Events from other recyclers on the same bus are ignored.
        if (fragment.recycler == event.recyclerView) {
            // When nothing more is enqueued the footer spinner is hidden; the spinner is shown
            // only while useFooter is set.
            // A list still empty waits for its front page; a back page now would fetch it twice.
            if (requestManager.list != null && !requestManager.list.isEmpty() && requestManager.enqueueBack(App.queue, null, requestBackTag)) {
                if (useFooter)
                    fragment.footer.findViewWithTag("RecyclerViewFragment.progress_bar_tag").setVisibility(View.VISIBLE);
            } else
                fragment.footer.findViewWithTag("RecyclerViewFragment.progress_bar_tag").setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onRefreshEvent(OnRefreshEvent event) {
        if (fragment.recycler == event.recyclerView) {
            // When enqueueFront returns false, the refresh spinner is turned off at once instead
            // of waiting for a status update.
            if (!requestManager.enqueueFront(App.queue, ListStorageRequestExecutor.forceFrontFetch(), requestFrontTag))
                fragment.refresh.setRefreshing(false); // just clears the spinner
        }
    }

    @Override
    public void onStatusUpdate(Request request, int status, Object response) {
        // Status codes 1, 2 and 3 count as finished, and any other status keeps the matching
        // spinner showing; a front-tagged request with status 2 stops the refresh spinner.
        boolean done = status == 2 ||
                status == 1 ||
                status == 3;
        // Only requests carrying this list's front or back tag are handled, and the footer branch
        // also requires useFooter.
        if (!TextUtils.isEmpty(requestFrontTag) && requestFrontTag.equals(request.getTag())) {
            fragment.refresh.setRefreshing(!done);
        } else if (useFooter && !TextUtils.isEmpty(requestBackTag) && requestBackTag.equals(request.getTag())) {
            // if all is done hide the footer spinner,
            // otherwise show it when there is no data yet
            if (done)
                fragment.footer.findViewWithTag("RecyclerViewFragment.progress_bar_tag").setVisibility(View.GONE);
            else if (adapter.getItemCount() == 0)
                fragment.footer.findViewWithTag("RecyclerViewFragment.progress_bar_tag").setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        // Registering here and unregistering in onStop bound the period in which bus events and
        // queue status updates reach this decorator.
        bus.register(this);
        App.queue.registerListener(this);
    }

    @Override
    public void onStop() {
        App.queue.unregisterListener(this);
        bus.unregister(this);
    }

    @Override
    public void onBecomeVisible() {
        // The spinner is synced first, so a front request still running from before shows its
        // spinner again.
        checkFrontFetch();
        isVisible = true;
        useFooter = true;

        // enqueue front if reset event took place while we were invisible
        enqueueFrontIfNecessary();
    }

    /**
     * Any exception from building or running the task is swallowed, so a missing recycler or
     * manager just skips the fetch.
     */
    private void enqueueFrontIfNecessary() {
        try {
            new UiRunnable(new  EnqueueFrontIfNecessary(fragment.recycler, requestManager)).run();
        } catch (Exception e) {
        }
    }

    /**
     * Holds the recycler and manager weakly so the task keeps neither alive. It reads the adapter
     * position of the first attached child and asks the manager whether a front fetch is needed
     * from there. Any failure, such as a cleared reference, is swallowed and nothing is enqueued.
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
                int curPos = rv.getChildAdapterPosition(rv.getChildAt(0));
                _rm.get().enqueueFrontIfNecessary(App.queue, curPos);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Scans App.queue's ongoing requests for one tagged with requestFrontTag and sets the refresh
     * spinner to match; any exception leaves the spinner as it was.
     */
    private void checkFrontFetch() {
        try {
            boolean frontOngoing = false;
            for (Request r : App.queue.ongoing()) {
                if (r.getTag().equals(requestFrontTag)) {
                    frontOngoing = true;
                    break;
                }
            }
            fragment.refresh.setRefreshing(frontOngoing);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBecomeInvisible() {
        isVisible = false;
    }

    @Override
    public void onListReset() {
        if(isVisible) {
            enqueueFrontIfNecessary();
        }
    }

    /**
     * Null before the first getAdapter call and after onDestroy, like the back tag.
     */
    public String getRequestFrontTag() {
        return requestFrontTag;
    }

    public String getRequestBackTag() {
        return requestBackTag;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }
}
