/*
 * Extends Volley's RequestQueue so listeners on the main thread can follow each request. add
 * records it as ongoing and posts queued; a request event listener posts started and, on finish,
 * drops it from ongoing and posts cancelled if it was. The Delivery wrapper hands each response to
 * the request as usual, then posts succeeded or failed. All updates go through post, which runs
 * them on the main looper and hides a cancelled request's success or failure. Queues share one
 * static network built on an OkHttp client.
 */
package com.obvitro.mjolnir;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Cache;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ResponseDelivery;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Volley queue that tells its listeners, on the main thread, how each request goes:
 * -1 queued, 0 started, 2 succeeded (result = the parsed response), 1 failed (result = the
 * error), 3 cancelled. {@link #ongoing()} lists the requests not yet finished.
 */
public class ObservableRequestQueue extends RequestQueue {

    public static final int STATUS_QUEUED = -1;
    public static final int STATUS_STARTED = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_SUCCEEDED = 2;
    public static final int STATUS_CANCELLED = 3;

    public interface Listener {
        void onStatusUpdate(Request request, int status, Object result);
    }

    private static OkHttpClient sClient = new OkHttpClient();
    /**
     * Built lazily by network() and reset by setClient, so the next call rebuilds it on the new
     * client; queues made earlier keep the old one.
     */
    private static Network sNetwork;

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * Keeps insertion order and is synchronized because requests are added and removed from
     * different threads.
     */
    private final Set<Request> ongoing = Collections.synchronizedSet(new LinkedHashSet<Request>());
    private final Handler main = new Handler(Looper.getMainLooper());

    /** A started queue with a disk cache under the app's cache folder, on the OkHttp client. */
    public static ObservableRequestQueue newRequestQueue(Context context, OkHttpClient client) {
        if (client != null) setClient(client);
        ObservableRequestQueue queue = new ObservableRequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), network());
        // Started before it is returned, so callers need not call start.
        queue.start();
        return queue;
    }

    public static ObservableRequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, null);
    }

    private static synchronized void setClient(OkHttpClient client) {
        sClient = client;
        sNetwork = null;
    }

    /** The network that queues and blocking calls share: HttpURLConnection from OkHttp. */
    public static synchronized Network network() {
        if (sNetwork == null) {
            final OkUrlFactory factory = new OkUrlFactory(sClient);
            sNetwork = new BasicNetwork(new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    return factory.open(url);
                }
            });
        }
        return sNetwork;
    }

    public ObservableRequestQueue(Cache cache, Network network) {
        // The Delivery is made first so the private constructor can link it back to this queue; it
        // delivers on the main looper.
        this(cache, network, new Delivery(new Handler(Looper.getMainLooper())));
    }

    private ObservableRequestQueue(Cache cache, Network network, Delivery delivery) {
        // Four network dispatcher threads.
        super(cache, network, 4, delivery);
        // Delivery needs the queue to report through post, so the link is set before any request
        // is added.
        delivery.queue = this;
        addRequestEventListener(new RequestEventListener() {
            @Override
            public void onRequestEvent(final Request<?> request, int event) {
                // Cacheable requests report started at cache lookup; those that skip the cache, as
                // every MjolnirRequest does, report it at network dispatch, so a cacheable request
                // going on to the network is not reported twice.
                if (event == RequestEvent.REQUEST_CACHE_LOOKUP_STARTED
                        || (event == RequestEvent.REQUEST_NETWORK_DISPATCH_STARTED && !request.shouldCache())) {
                    post(request, STATUS_STARTED, null);
                } else if (event == RequestEvent.REQUEST_FINISHED) {
                    ongoing.remove(request);
                    if (request.isCanceled()) post(request, STATUS_CANCELLED, null);
                }
            }
        });
    }

    @Override
    public <T> Request<T> add(Request<T> request) {
        // Queued is posted before super.add hands the request to the dispatchers, so on the main
        // looper it runs ahead of started.
        ongoing.add(request);
        post(request, STATUS_QUEUED, null);
        super.add(request);
        return request;
    }

    public void registerListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The requests added and not yet finished. */
    public Vector<Request> ongoing() {
        // The copy is made under the set's own lock, which iterating a synchronized set requires.
        synchronized (ongoing) {
            return new Vector<Request>(ongoing);
        }
    }

    void post(final Request request, final int status, final Object result) {
        // Posted even from the main thread, so listeners always run later and never inside the
        // caller's code.
        main.post(new Runnable() {
            @Override
            public void run() {
                // a cancelled request reports only its cancellation
                if ((status == STATUS_SUCCEEDED || status == STATUS_FAILED) && request.isCanceled()) return;
                notifyListeners(request, status, result);
            }
        });
    }

    void notifyListeners(Request request, int status, Object result) {
        // The copy-on-write list lets a listener unregister while this loop runs.
        for (Listener l : listeners) {
            l.onStatusUpdate(request, status, result);
        }
    }

    /** Delivers on the main thread, then reports success or failure to the listeners. */
    static class Delivery implements ResponseDelivery {
        final ExecutorDelivery delivery;
        ObservableRequestQueue queue;

        Delivery(Handler handler) {
            delivery = new ExecutorDelivery(handler);
        }

        @Override
        public void postResponse(Request<?> request, Response<?> response) {
            postResponse(request, response, null);
        }

        @Override
        public void postResponse(final Request<?> request, final Response<?> response, Runnable runnable) {
            // Handing the request its response first queues its own listener on the main handler
            // ahead of the queue listeners.
            delivery.postResponse(request, response, runnable);
            // A ParseError from parseNetworkResponse, for example, reaches listeners as status 1
            // with that error as the result.
            queue.post(request, response.isSuccess() ? STATUS_SUCCEEDED : STATUS_FAILED,
                    response.isSuccess() ? response.result : response.error);
        }

        @Override
        public void postError(Request<?> request, VolleyError error) {
            delivery.postError(request, error);
            // Errors that never became a Response, such as network failures, are reported here as
            // failed.
            queue.post(request, STATUS_FAILED, error);
        }
    }
}
