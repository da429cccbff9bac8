package com.obvitro.zeppelin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.obvitro.mjolnir.ListStorageRequestExecutor;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.storage.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Pages a server list into a storage list: a front request replaces the list with the newest
 * items, a back request adds the next page after the items held. The list's meta keeps
 * "exhausted" (the last page came back empty), "savedTime" (time of the last page) and the
 * number of items fetched so far, which is the next back page's offset.
 */
public class RequestManager implements Storage.Subscription {

    public static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());
    public static final Executor BACKGROUND = Executors.newSingleThreadExecutor();

    private static final String META_OFFSET = "RequestManager.offset";

    public interface Listener {
        /**
         * The list was emptied (not by this manager's own requests).
         */
        public void onListReset();
    }

    /**
     * Sees each page's transaction before and after it is committed to the list; a listener may
     * change the transaction in onTransactionStart.
     */
    public interface TransactionListener {
        public default void onTransactionStart(Storage.List transaction) {}
        public default void onTransactionCommit(Storage.List transaction) {}
        public default void onTransactionCommit(List transaction, RequestManager rm) {}
    }

    public ListStorageRequestExecutor executor;
    public Storage.List list;
    public String name;

    private String defaultTag;
    private boolean refreshPostponed;
    private boolean inverseOrder;
    private Bundle bootstrapArgs;
    private int lastSize;
    private TransactionListener transactionListener;
    private final CopyOnWriteArrayList<TransactionListener> transactionListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public RequestManager setDefaultTag(String tag) {
        defaultTag = tag;
        return this;
    }

    public RequestManager addListener(Listener listener) {
        listeners.addIfAbsent(listener);
        return this;
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setTransactionListener(TransactionListener listener) {
        transactionListener = listener;
    }

    public void addTransactionListener(TransactionListener listener) {
        transactionListeners.addIfAbsent(listener);
    }

    public void removeTransactionListener(TransactionListener listener) {
        transactionListeners.remove(listener);
    }

    /**
     * Names the storage list, instead of the request's own name. Call before manage().
     */
    public void forceName(String name) {
        this.name = name;
    }

    /**
     * Pages are shown last to first: a back page goes before the items held.
     */
    public void setInverseOrder(boolean inverseOrder) {
        this.inverseOrder = inverseOrder;
    }

    /**
     * Items under "NavIntent.key.bootstrap" in args fill an empty list until the first page.
     */
    public void setBootstrapInfo(Bundle args, Storage storage) {
        bootstrapArgs = args;
    }

    /**
     * The next automatic refresh (manage(), enqueueFrontIfNecessary at the top) is skipped.
     */
    public void postponeRefresh() {
        refreshPostponed = true;
    }

    /**
     * Takes the list the executor names and refreshes it when it is empty or the user is at its
     * top (position null, 0 or an empty id), unless the refresh is postponed.
     */
    @SuppressWarnings("unchecked")
    public void manage(ListStorageRequestExecutor executor, RequestQueue queue, Object position) {
        this.executor = executor;
        if (name != null) {
            executor.getRequestBuilder().metaTag(name);
        } else {
            name = executor.name();
        }
        list = executor.list();
        if (list.isEmpty()) {
            list.loadSync();
        }
        if (list.isEmpty() && bootstrapArgs != null && bootstrapArgs.getSerializable("NavIntent.key.bootstrap") instanceof List) {
            Storage.List tx = list.transaction();
            tx.addAll((List) bootstrapArgs.getSerializable("NavIntent.key.bootstrap"));
            tx.commit();
        }
        lastSize = list.size();
        list.subscribe(this);

        boolean atTop = position == null || (position instanceof Number && ((Number) position).intValue() <= 0)
                || (position instanceof String && ((String) position).isEmpty());
        if (refreshPostponed) {
            refreshPostponed = false;
        } else if (list.isEmpty() || atTop) {
            enqueueFront(queue);
        }
    }

    public boolean enqueueFront(RequestQueue queue) {
        return enqueueFront(queue, null, defaultTag);
    }

    public boolean enqueueFront(RequestQueue queue, Map meta) {
        return enqueueFront(queue, meta, defaultTag);
    }

    /**
     * False when no list is managed or a request with this tag is already running.
     */
    public boolean enqueueFront(RequestQueue queue, Map meta, String tag) {
        return enqueue(queue, true, meta, tag);
    }

    public boolean enqueueBack(RequestQueue queue) {
        return enqueueBack(queue, null, defaultTag);
    }

    /**
     * False as well once the list is exhausted.
     */
    public boolean enqueueBack(RequestQueue queue, Map meta, String tag) {
        if (isExhausted()) return false;
        return enqueue(queue, false, meta, tag);
    }

    /**
     * Refreshes an empty list, or a list whose refresh was postponed once the user is back at
     * its top.
     */
    public boolean enqueueFrontIfNecessary(RequestQueue queue, int firstVisiblePosition) {
        if (list == null) return false;
        if (list.isEmpty() || (refreshPostponed && firstVisiblePosition <= 0)) {
            refreshPostponed = false;
            return enqueueFront(queue);
        }
        return false;
    }

    public boolean isExhausted() {
        return list != null && Boolean.TRUE.equals(list.getMeta("exhausted"));
    }

    private boolean enqueue(RequestQueue queue, final boolean front, Map meta, String tag) {
        if (executor == null || list == null) return false;
        String requestTag = tag != null ? tag : name;
        if (queue instanceof ObservableRequestQueue) {
            for (Request r : ((ObservableRequestQueue) queue).ongoing()) {
                if (requestTag.equals(r.getTag())) return false;
            }
        }

        RequestBuilder rb = executor.getRequestBuilder().copy();
        if (front) {
            rb.fetchFront(meta);
        } else {
            Object offset = list.getMeta(META_OFFSET);
            rb.fetchBack(offset instanceof Integer ? offset : list.size());
            if (meta != null) rb.fetchBack(meta);
        }
        Request request = rb.listOf(list.getStorage().classname()).listener(new Response.Listener<List>() {
            @Override
            public void onResponse(List items) {
                onPage(front, items);
            }
        }).build();
        request.setTag(requestTag);
        queue.add(request);
        return true;
    }

    @SuppressWarnings("unchecked")
    private void onPage(boolean front, List items) {
        if (list == null) return;
        Storage.List tx = list.transaction();
        ArrayList page = new ArrayList(items);
        if (inverseOrder) Collections.reverse(page);

        Object offset = tx.getMeta(META_OFFSET);
        int fetched = (front ? 0 : offset instanceof Integer ? (Integer) offset : tx.size()) + items.size();
        if (front) tx.clear();
        if (inverseOrder && !front) tx.addAll(0, page);
        else tx.addAll(page);
        tx.setMeta(META_OFFSET, fetched);
        tx.setMeta("exhausted", items.isEmpty());
        tx.setMeta("savedTime", System.currentTimeMillis());

        for (TransactionListener l : transactionListeners) l.onTransactionStart(tx);
        if (transactionListener != null) transactionListener.onTransactionStart(tx);
        lastSize = tx.size();
        tx.commit();
        for (TransactionListener l : transactionListeners) l.onTransactionCommit(tx);
        if (transactionListener != null) {
            transactionListener.onTransactionCommit(tx);
            transactionListener.onTransactionCommit(tx, this);
        }
    }

    @Override
    public void onUpdate(Action action) {
        int size = list != null ? list.size() : 0;
        if (size == 0 && lastSize > 0) {
            for (Listener l : listeners) l.onListReset();
        }
        lastSize = size;
    }

    /**
     * Saves the list, so it is shown again when the screen comes back after the app was gone.
     */
    public void retain() {
        if (list != null) list.save();
    }

    public void recycle() {
        tearDown();
    }

    /**
     * Lets go of the list and every listener; requests still running fill the list but reach
     * no one here.
     */
    public void tearDown() {
        if (list != null) list.unsubscribe(this);
        listeners.clear();
        transactionListeners.clear();
        transactionListener = null;
    }
}
