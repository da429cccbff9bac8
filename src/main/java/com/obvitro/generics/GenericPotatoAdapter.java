/*
 * RecyclerView adapter over a Storage list. It subscribes to the list's updates only while
 * RecyclerView observers are registered. Each update runs on the main thread and does four things
 * in order: it hands the current items to every listener, drops the bootstrap list once it is no
 * longer shown, refreshes the empty view, and calls notifyDataSetChanged. A manually supplied
 * bootstrap list is displayed while the storage list is empty.
 */
package com.obvitro.generics;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvitro.storage.Storage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adapter with a mind of mine:
 * - data is immutable
 * - each data object has a unique id
 * - data is described by a delegate
 * <p/>
 * In other words this is an adapter for the {@link Storage}
 */
public class GenericPotatoAdapter<T> extends GenericAdapter {

    public interface SubscriptionListener {
        public void onListUpdated(List data);
    }

    /**
     * One main-looper handler shared by all instances.
     */
    private static Handler uiHandler = new Handler(Looper.getMainLooper());
    WeakReference<View> _emptyView;

    // all your data
    private Storage<T>.List data;
    // optional manual bootstrap
    private ArrayList<T> bootstrap;
    // notified when the list updates
    private CopyOnWriteArrayList<SubscriptionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Updates may come from any thread. They run inline on the main thread and are otherwise
     * posted to it, so RecyclerView is always notified on the main thread.
     */
    private final Storage.Subscription subscription = new Storage.Subscription() {

        @Override
        public void onUpdate(Action action) {
            // if not on main thread dispatch
            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                notifyDataSetChangedRunnable.run();
            } else {
                uiHandler.post(notifyDataSetChangedRunnable);
            }
        }
    };
    private Runnable notifyDataSetChangedRunnable = new Runnable() {

        @Override
        public void run() {
            // Any exception, for example from a listener, is swallowed and skips the remaining
            // steps of that update.
            try {
                for (SubscriptionListener listener : listeners) {
                    listener.onListUpdated(getItems());
                }
                // Once the storage list has items, the bootstrap list is discarded, so it will not
                // reappear if the storage empties again.
                if (!isBootstrapped()) {
                    bootstrap = null;
                }
                updateEmptyState(_emptyView != null ? _emptyView.get() : null);
                notifyDataSetChanged();
            } catch (Exception e) {
                // Huh, can happen 0_o.
            }
        }
    };

    public GenericPotatoAdapter(GenericResolver resolver, Storage<T>.List data) {
        super(resolver);
        this.data = data;
    }

    /**
     * Appends rather than replaces, and does not notify the RecyclerView. A null list throws.
     */
    public void bootstrap(List<T> data) {
        if (bootstrap == null) {
            bootstrap = new ArrayList<>();
        }
        bootstrap.addAll(data);
    }

    /**
     * A null list is ignored. The subscription moves to the new list only when observers are
     * attached. A non-empty new list discards the bootstrap list, and then an update runs
     * immediately.
     */
    public void replace(Storage<T>.List data) {
        if (data != null) {
            if (hasObservers() && this.data != null) {
                this.data.unsubscribe(subscription);
            }
            this.data = data;
            if (hasObservers()) {
                data.subscribe(subscription);
            }
            if (data.size() > 0) {
                bootstrap = null;
            }
            notifyDataSetChangedRunnable.run();
        }
    }

    /**
     * True only while storage is empty and the bootstrap list has items. For example, storage of
     * size 0 with 3 bootstrap items reports 3 items from the bootstrap list.
     */
    public boolean isBootstrapped() {
        return data.size() == 0 && bootstrap != null && bootstrap.size() > 0;
    }

    public Storage<T>.List getData() {
        return data;
    }

    public List getItems() {
        // When bootstrapped, the bootstrap list is never null, so this returns either the
        // bootstrap list or the storage list.
        return isBootstrapped() ? bootstrap == null ? Collections.emptyList() : bootstrap : data;
    }

    public boolean isEmpty() {
        // only report empty once the list is marked as exhausted
        final boolean empty = getItemCount() == 0;
        if (empty && data != null) {
            final Object exhausted = data.getMeta("exhausted");
            // A missing or non-Boolean exhausted flag reports not empty.
            if (exhausted instanceof Boolean) {
                return (boolean) exhausted;
            }
        }
        return false;
    }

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
        // The subscription follows observer registration, so an adapter not attached to a
        // RecyclerView receives no storage updates.
        data.subscribe(subscription);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        data.unsubscribe(subscription);
        super.unregisterAdapterDataObserver(observer);
    }

    /**
     * The resolver is cleared by super, and the storage subscription and listeners are released
     * here.
     */
    public void tearDown() {
        super.tearDown();

        bootstrap = null;
        if (data != null) {
            data.unsubscribe(subscription);
        }

        if (listeners != null) {
            listeners.clear();
        }
    }

    @Override
    public T getItem(int position) {
        // Uses the same bootstrap test as getItemCount, so positions always index the list being
        // counted.
        return isBootstrapped() ? bootstrap.get(position) : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the absolute hashCode of the storage id plus one, so a hash of 0 yields 1.
        // Different ids with equal hashes share an item id.
        return Math.abs((isBootstrapped() ? data.getStorage().id(bootstrap.get(position)) : data.idForPosition(position)).hashCode()) + 1;
    }

    @Override
    public int getItemCount() {
        return isBootstrapped() ? bootstrap.size() : data.size();
    }

    private void updateEmptyState(View view) {
        if (view != null) {
            boolean wasEmpty = view.getVisibility() == View.VISIBLE;
            boolean isEmpty = this.isEmpty();
            if (wasEmpty != isEmpty) {
                view.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Duplicates are ignored. A newly added listener immediately receives the current items.
     */
    public void addListener(SubscriptionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (listener != null && getItems() != null) {
                listener.onListUpdated(getItems());
            }
        }
    }

    public void removeListener(SubscriptionListener listener) {
        listeners.remove(listener);
    }
}
