/*
 * Keeps a named, persisted list of Batch objects in step with a server feed. If the list is empty
 * when the manager is created, it is loaded from storage on a background executor, and its commit
 * is posted to the main thread, which also enqueues a front request when the data is empty or
 * stale. Each response goes to BatchCallback, which adds the first returned batch on a background
 * executor and posts the commit back to the main thread. Storage reads and writes therefore run
 * off the main thread, while commits happen on it.
 */
package com.obvitro.sdk;

import android.location.Location;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.cybetor.obvitro.AccountUtils;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.BatchStorage;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Threading;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.mjolnir.VolleyListRequestExecutor;
import com.obvitro.storage.Storage;
import com.obvitro.storage.Storage.Subscription.Action;
import com.obvitro.zeppelin.RequestManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class BatchRequestManager
{
    public static final String ACTION_BATCH_APPENDED = "batchAppended";
    public static final String ACTION_BATCH_LOADED = "batchLoaded";
    public static final String ACTION_CARD_FOLLOW = "actionCardFollow";
    /**
     * Two minutes in milliseconds (2 * 60 * 1000 = 120000); a front request is refused until this
     * long after lastSuccessfulUpdate.
     */
    public static final long ALLOW_FORCE_REFRESH_PERIOD = 2 * 60 * 1000L;
    public static final String META_SAVED_TIME = "savedTime";
    /**
     * Read from the stored list's savedTime meta; it stays 0 when none is stored, which makes
     * shouldRefresh true.
     */
    private long savedTime = 0;

    public long lastSuccessfulUpdate = 0;

    RequestBuilder rb;
    public Storage<Batch>.List list;

    public BatchRequestManager(RequestBuilder builder, String name)
    {
        this.rb = builder;
        list = BatchStorage.getInstance().obtainList(name);
        loadSavedState(App.queue);
    }

    /**
     * Builds a one-off Batch list request from rb.copy() rather than the rb field, adding location
     * when known, the compact account, and the request URL as its meta tag.
     */
    VolleyListRequestExecutor executor()
    {
        RequestBuilder rb = this.rb.copy();
        Location location = App.the().getFusedLocationProvider().getLocation();
        if(location != null && rb instanceof ObviTro)
        {
            ((ObviTro)rb).latlng(""+location.getLatitude(), ""+location.getLongitude());
        }
        return rb.with(AccountUtils.compactAccount())
                 .metaTag(rb.toUrl())
                 .listOf(Batch.class);
    }

    /**
     * Returns true only when a request was added. A null tag, or one containing "front" in any
     * case, marks a front request whose batch is later prepended; other tags append at the back.
     */
    public boolean enqueue(RequestQueue queue, String tag)
    {
        boolean isFront = tag == null || tag.toLowerCase().contains("front");

        // Non-front requests always pass this check. A front request passes only when
        // lastSuccessfulUpdate + 120000 <= now, so a last update at 1,000,000 allows a new one
        // from 1,120,000.
        if(!isFront || (lastSuccessfulUpdate + ALLOW_FORCE_REFRESH_PERIOD <= System.currentTimeMillis()))
        {
            // A tagged request requires the queue to be an ObservableRequestQueue, because its
            // ongoing requests are scanned for the same tag before anything is added.
            if(tag != null)
            {
                // NOTE: safe cast, if you're passing ObservableRequestQueue then you know
                // what the implications are of passing requests tags
                for(Request r: ((ObservableRequestQueue)queue).ongoing())
                {
                    if(tag.equals(r.getTag()))
                    {
                        // lets not requeue request with same tag
                        return false;
                    }
                }
            }

            Request request = executor()
                .listener(new BatchCallback(this, isFront))
                .build();

            if(tag != null) request.setTag(tag);
            queue.add(request);
            return true;
        }
        return false;
    }

    private void loadSavedState(RequestQueue queue)
    {
        // A non-empty list counts as already loaded, so neither the disk load nor the refresh it
        // may trigger runs again.
        if(list.size() > 0) return; // ignore because we were already initialized
        RequestManager.BACKGROUND.execute(new LoadSavedStateRunnable(queue));
    }

    private void commitSavedState(Storage.List list, RequestQueue queue, String intent){
        // Runs on the main thread after loading. The front refresh is enqueued before the commit
        // when the saved data is over four minutes old or nothing was loaded.
        if (shouldRefresh() || list.isEmpty()) enqueue(queue, "BatchRequestDecorator.front");

        // An empty intent commits without an Action; otherwise the intent string becomes the
        // Action passed to commit.
        if (TextUtils.isEmpty(intent)) list.commit();
        else list.commit(new Action(intent));
    }

    private boolean shouldRefresh() {
        // Four minutes is 240000 ms. While savedTime is still 0, the difference is the whole
        // current time, so this is true.
        return System.currentTimeMillis() - savedTime > 4 * 60 * 1000;
    }

    /**
     * Works on a transaction of the list: the batch goes to index 0 with dedupe on, and its
     * generated value becomes the saved-time meta. The transaction is saved synchronously, and
     * only the commit with ACTION_BATCH_APPENDED is posted to the main thread.
     */
    public void appendBatchFront(final Batch dirty)
    {
        // always on background
        Storage.List list = this.list.transaction();
        list.enableDedupe(true);
        list.add(0, dirty);
        list.setMeta(META_SAVED_TIME, dirty.generated);
        list.saveSync();
        RequestManager.MAIN_THREAD.post(new CommitTransactionRunnable(list, new Action(ACTION_BATCH_APPENDED)));
    }

    /**
     * Same steps as appendBatchFront, except that the batch is added at the end of the list.
     */
    public void appendBatchBack(final Batch dirty)
    {
        // always on background
        Storage.List list = this.list.transaction();
        list.enableDedupe(true);
        list.add(dirty);
        list.setMeta(META_SAVED_TIME, dirty.generated);
        list.saveSync();
        RequestManager.MAIN_THREAD.post(new CommitTransactionRunnable(list, new Action(ACTION_BATCH_APPENDED)));
    }

    public static void saveList(Storage<Batch>.List list)
    {
        Threading.BG.post("BatchSaveAll", new BatchStorage.SaveOne(list));
    }
    /**
     * Holds the manager weakly, so a response that arrives after the manager is collected is
     * dropped instead of keeping it alive.
     */
    public static class BatchCallback implements Response.Listener<List> {

        WeakReference<BatchRequestManager> _brm;
        boolean isFront;

        public BatchCallback(BatchRequestManager brm, boolean front) {
            _brm = new WeakReference<BatchRequestManager>(brm);
            isFront = front;
        }

        public static class AppendBatch implements Runnable {
            WeakReference<BatchRequestManager> _brm;
            Batch batch;
            boolean isFront;

            public AppendBatch(BatchRequestManager brm, Batch b, boolean front) {
                _brm = new WeakReference<BatchRequestManager>(brm);
                isFront = front;
                batch = b;
            }

            @Override
            public void run() {
                BatchRequestManager brm = _brm.get();
                // Errors while appending are logged rather than thrown out of the background
                // executor.
                if (brm == null || batch == null) return;
                try {
                    if (isFront) brm.appendBatchFront(batch);
                    else brm.appendBatchBack(batch);
                } catch (Throwable e) {
                    Log.e(RequestManager.class, "appendBatch", e);
                }
            }
        }

        @Override
        public void onResponse(List list)
        {
            BatchRequestManager brm = _brm.get();

            if (brm == null) return;
            if (list == null) return;
            if (list.size() == 0) return;

            // Only the first element of the response is used, and only if it is a Batch; null or
            // empty responses are ignored.
            Object batch = list.get(0);
            if (!(batch instanceof Batch)) return;

            RequestManager.BACKGROUND.execute(new AppendBatch(brm, (Batch) batch, isFront));
        }
    }
    private class LoadSavedStateRunnable implements Runnable {
        private final RequestQueue queue;

        private LoadSavedStateRunnable(RequestQueue queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            Storage.List list = BatchRequestManager.this.list.transaction();
            list.loadSync();
            // The saved time is taken only when the meta value is a Long; any other value leaves
            // savedTime unchanged.
            if (list.getMeta(META_SAVED_TIME) != null && list.getMeta(META_SAVED_TIME) instanceof Long) {
                savedTime = (Long) list.getMeta(META_SAVED_TIME);
            }

            RequestManager.MAIN_THREAD.post(new CommitSavedStateRunnable(list, queue, ACTION_BATCH_LOADED));
        }
    }

    private class CommitSavedStateRunnable implements Runnable {
        private final Storage.List transactionList;
        private final RequestQueue queue;
        private final String action;

        private CommitSavedStateRunnable(Storage.List transactionList, RequestQueue queue, String action) {
            this.transactionList = transactionList;
            this.queue = queue;
            this.action = action;
        }

        @Override
        public void run() {
            try {
                commitSavedState(transactionList, queue, action);
            } catch (NullPointerException npe) {
            }
        }
    }

    protected class CommitTransactionRunnable implements Runnable {
        private final Storage.List transactionList;
        private final Action action;

        public CommitTransactionRunnable(Storage.List transactionList, Action action) {
            this.transactionList = transactionList;
            this.action = action;
        }

        @Override
        public void run() {
            // Publishes the already-saved transaction with the given action on the thread it was
            // posted to.
            transactionList.commit(action);
        }
    }
}
