package com.cybetor.obvitro;

import com.android.volley.Request;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;

import java.util.ArrayList;

/**
 * Watches App.queue for the requests carrying the monitored meta tag and tells its listeners when
 * such a request becomes active or all of them are done; isPtr says the request came from a pull.
 */
public class RequestStatus implements ObservableRequestQueue.Listener {

    public interface RequestStatusChangeListener {
        void onRequestStatusChanged(boolean active, boolean isPtr);
    }

    private static RequestStatus sInstance;

    private ObservableRequestQueue queue;
    private String monitoredTag;
    private boolean active;
    private final ArrayList<RequestStatusChangeListener> listeners = new ArrayList<>();

    public static RequestStatus get() {
        // a new App (e.g. a restart) brings a new queue, and the old screens are gone with the old one
        if (sInstance == null || sInstance.queue != App.queue) {
            sInstance = new RequestStatus();
            sInstance.queue = App.queue;
            App.queue.registerListener(sInstance);
        }
        return sInstance;
    }

    public void setMonitoredRequest(String tag) {
        monitoredTag = tag;
        active = activeRequest(null) != null;
    }

    public boolean getStatus() {
        return active;
    }

    public void addListener(RequestStatusChangeListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeListener(RequestStatusChangeListener l) {
        listeners.remove(l);
    }

    @Override
    public void onStatusUpdate(Request request, int status, Object result) {
        if (monitoredTag == null || !monitoredTag.equals(tagOf(request))) return;

        Request current = status <= ObservableRequestQueue.STATUS_STARTED ? request : activeRequest(request);
        if ((current != null) != active) {
            active = current != null;
            boolean isPtr = "true".equals(((MjolnirRequest) request).getRequestBuilder().meta.get("ptr"));
            for (RequestStatusChangeListener l : new ArrayList<>(listeners)) {
                l.onRequestStatusChanged(active, isPtr);
            }
        }
    }

    /** An unfinished request with the monitored tag other than the one given, or null. */
    private Request activeRequest(Request except) {
        if (monitoredTag == null || queue == null) return null;
        for (Request r : queue.ongoing()) {
            if (r != except && !r.isCanceled() && monitoredTag.equals(tagOf(r))) return r;
        }
        return null;
    }

    private static String tagOf(Request request) {
        return request instanceof MjolnirRequest ? ((MjolnirRequest) request).getRequestBuilder().metaTag() : null;
    }
}
