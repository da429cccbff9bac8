/*
 * Fetches one object and pushes it into a storage. fetch builds an ObjectRequest on a copy of the
 * builder, merging any meta map into that copy, and enqueue adds the request to a Volley queue,
 * building a plain one first when fetch was not called.
 */
package com.obvitro.mjolnir;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.obvitro.storage.Storage;

/** Fetches one object and pushes it into its storage, where subscribers see it. */
public class ObjectStorageRequestExecutor<T> {

    final RequestBuilder builder;
    final Class<T> type;
    Storage<T> storage;
    Request request;

    public ObjectStorageRequestExecutor(RequestBuilder builder, Class<T> type) {
        this.builder = builder;
        this.type = type;
    }

    public ObjectStorageRequestExecutor<T> in(Storage<T> storage) {
        this.storage = storage;
        return this;
    }

    /** Prepares the request; args (a meta map) is merged into the builder's meta. */
    @SuppressWarnings("unchecked")
    public ObjectStorageRequestExecutor<T> fetch(Object args) {
        // Working on a copy keeps meta from piling up in the shared builder across fetches.
        RequestBuilder rb = builder.copy();
        if (args instanceof java.util.Map) rb.meta.putAll((java.util.Map<String, String>) args);
        request = new ObjectRequest(rb, type, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                // A null answer, or no storage set, drops the result; no error listener is given.
                if (response != null && storage != null) storage.push((T) response);
            }
        }, null);
        String tag = rb.metaTag();
        // The meta tag, when set, lets callers find or cancel the request by tag.
        if (tag != null) request.setTag(tag);
        return this;
    }

    public Request enqueue(RequestQueue queue) {
        // Later calls reuse the request built by the last fetch.
        if (request == null) fetch(null);
        return queue.add(request);
    }
}
