/*
 * Adapts a storage-backed list to a RecyclerView, showing a locally supplied bootstrap list until
 * the storage list has items. While observed, the adapter subscribes to the storage. Each storage
 * update runs one runnable on the main thread. That runnable gives the current items to registered
 * listeners, drops the bootstrap once storage has items, toggles the empty view and calls
 * notifyDataSetChanged. getItem, getItemId and getItemCount all switch together on isBootstrapped,
 * so a single pass never mixes bootstrap positions with storage positions. release detaches the
 * subscription and clears the listeners.
 */
package com.obvitro.recyclerviewtools.extras;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybetor.obvitro.etc.ObvitroAppSettings;
import com.crashlytics.android.Crashlytics;
import com.obvitro.recyclerviewtools.Log;
import com.obvitro.recyclerviewtools.generics.GenericAdapter;
import com.obvitro.recyclerviewtools.generics.GenericResolver;
import com.obvitro.storage.Storage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GenericPotatoAdapter<T> extends GenericAdapter {

    /**
     * Held weakly so the adapter does not keep the view alive; it is read again on every update.
     */
    WeakReference<View> _emptyView;
    /**
     * Shared by all instances; used to post storage updates that arrive off the main thread.
     */
    private static Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener added or removed inside onListUpdated does not disturb the loop
     * already iterating.
     */
    private CopyOnWriteArrayList<SubscriptionListener> listeners;
    /**
     * Local items shown only while storage is empty; null once storage has delivered items.
     */
    private ArrayList<T> bootstrap;

    {
        listeners = new CopyOnWriteArrayList<>();
    }

    public interface SubscriptionListener {
        void onListUpdated(List domainItems);
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate; an empty list leaves
     * isBootstrapped false.
     */
    public void bootstrap(List<T> items) {
        if(bootstrap == null) {
            bootstrap = new ArrayList<>();
        }

        bootstrap.addAll(items);
    }

    public boolean isBootstrapped() {
        // Example: storage size 0 and bootstrap size 3 gives a count of 3 from the bootstrap;
        // storage size 1 switches every lookup to storage.
        return data.size() == 0 && bootstrap != null && bootstrap.size() > 0;
    }

    public List getItems() {
        if (isBootstrapped()) {
            return bootstrap == null ? Collections.<Object>emptyList() : bootstrap;
        }
        return data;
    }

    /**
     * Reports empty only when there are no items and the storage meta entry "exhausted" is Boolean
     * true. A list that is still loading therefore yields false, and the empty view stays hidden.
     */
    public boolean isEmpty() {
        if (getItemCount() == 0 && data != null) {

            Object exhausted = data.getMeta("exhausted");
            if (exhausted instanceof Boolean) {
                return (Boolean) exhausted;
            }
        }
        return false;
    }

    /**
     * Drops the previous weak reference first, then shows or hides the new view at once from the
     * current state; passing null only detaches.
     */
    public void setEmptyView(View view) {
        if (_emptyView != null) {
            _emptyView.clear();
            _emptyView = null;
        }

        if (view != null) {
            _emptyView = new WeakReference<>(view);
        }

        updateEmptyState(view);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // Storage updates start flowing once the RecyclerView registers its observer on the
        // adapter.
        data.subscribe(subscription);

        Log.d(this, "registerAdapterDataObserver. Data size: " + data.size());
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        data.unsubscribe(subscription);
        super.unregisterAdapterDataObserver(observer);
    }

    /**
     * Afterwards the adapter shows only storage contents and stops receiving updates and calling
     * listeners.
     */
    public void release() {
        bootstrap = null;
        if (data != null) {
            data.unsubscribe(subscription);
        }

        if(listeners != null) {
            listeners.clear();
        }
    }

    private final Storage<T>.List data;
    private final Storage.Subscription subscription  = new Storage.Subscription() {
        @Override
        public void onUpdate(Action action) {
            // Adapter notifications and view changes must happen on the main thread, so updates
            // from other threads are posted there. In non-debug builds, each path leaves a
            // Crashlytics log line naming the thread it came from.
            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                if(!ObvitroAppSettings.DEBUG) {
                    Crashlytics.getInstance().core.log("notifyDataSetChanged UI");
                }
                notifyDataSetChangedRunnable.run();
            } else {
                if(!ObvitroAppSettings.DEBUG) {
                    Crashlytics.getInstance().core.log("notifyDataSetChanged BG");
                }
                uiHandler.post(notifyDataSetChangedRunnable);
            }
        }
    };

    private Runnable notifyDataSetChangedRunnable = new Runnable() {
        @Override
        public void run() {
            // Any exception is swallowed and, outside debug builds, logged to Crashlytics, so a
            // failing listener does not crash the update.
            try {

                // Listeners get the list the adapter will now show: once storage has items,
                // getItems already returns storage rather than the bootstrap.
                for (SubscriptionListener listener : listeners) listener.onListUpdated(getItems());

                // The bootstrap is discarded for good once storage holds items, so a storage list
                // that later empties shows nothing rather than the old bootstrap.
                if (!isBootstrapped()) {
                    bootstrap = null;
                }

                View emptyViewObj = _emptyView != null ? _emptyView.get() : null;
                updateEmptyState(emptyViewObj);

                notifyDataSetChanged();
            }catch (Exception e){
                if(!ObvitroAppSettings.DEBUG)
                    Crashlytics.getInstance().core.logException(e);
            }
        }
    };

    /**
     * storage must be non-null, since observer registration and the item lookups use it without
     * checks.
     */
    public GenericPotatoAdapter(GenericResolver resolver, Storage<T>.List storage) {
        super(resolver);
        this.data = storage;
    }

    @Override
    public T getItem(int position) {
        return isBootstrapped() ? bootstrap.get(position) : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (isBootstrapped()) {
            T item = bootstrap.get(position);
            // Overrides the resolver-based id with the storage's own id, made non-negative and
            // offset by one so it is never 0. For example, a hash of -42 gives id 43.
            return Math.abs(data.getStorage().id(item).hashCode()) + 1;
        }
        return Math.abs(data.idForPosition(position).hashCode()) + 1;
    }

    @Override
    public int getItemCount() {
        return isBootstrapped() ? bootstrap.size() : data.size();
    }

    private void updateEmptyState(View _emptyView) {
        if (_emptyView != null) {
            // VISIBLE is taken to mean the view currently shows the empty state; visibility is
            // written only when it must change.
            boolean wasEmpty = _emptyView.getVisibility() == View.VISIBLE;
            boolean isEmpty = isEmpty();
            if (wasEmpty != isEmpty) {
                _emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void addListener(SubscriptionListener listener) {
        // Duplicate registrations are ignored. A new listener immediately receives the current
        // items, so it need not wait for the next update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (listener != null && getItems() != null)
                listener.onListUpdated(getItems());
        }
    }

    public void removeListener(SubscriptionListener listener) {
        listeners.remove(listener);
    }
}
