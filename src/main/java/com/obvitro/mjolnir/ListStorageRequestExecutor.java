package com.obvitro.mjolnir;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obvitro.storage.Storage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages a list answer into a named storage list (the builder's meta tag, else its URL). A front
 * fetch replaces the list with the newest items; a back fetch appends the items after the ones
 * held. An empty back page marks the list exhausted ("exhausted" meta); "savedTime" is the time of
 * the last page.
 */
public class ListStorageRequestExecutor<T> {

    public static final String META_FORCE_FRONT = "mjolnir.forceFront";
    public static final String META_EXHAUSTED = "exhausted";

    final RequestBuilder builder;
    final Class<T> type;
    Storage<T> storage;

    public ListStorageRequestExecutor(RequestBuilder builder, Class<T> type) {
        this.builder = builder;
        this.type = type;
    }

    /** Meta for a front fetch that must reach the network even when the list is filled. */
    public static HashMap<String, String> forceFrontFetch() {
        HashMap<String, String> meta = new HashMap<String, String>();
        meta.put(META_FORCE_FRONT, "1");
        return meta;
    }

    public ListStorageRequestExecutor<T> in(Storage<T> storage) {
        this.storage = storage;
        return this;
    }

    public RequestBuilder getRequestBuilder() {
        return builder;
    }

    public Storage<T> getStorage() {
        return storage;
    }

    public String name() {
        String tag = builder.metaTag();
        return tag != null ? tag : builder.toUrl();
    }

    public Storage<T>.List list() {
        return storage.obtainList(name());
    }

    public Request front(Object args) {
        return request(builder.copy().fetchFront(args), true);
    }

    public Request back(Object args) {
        return request(builder.copy().fetchBack(args == null || args instanceof Map ? list().size() : args), false);
    }

    Request request(final RequestBuilder rb, final boolean front) {
        Request request = new ListRequest(rb, type, new Response.Listener<List>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(List items) {
                Storage<T>.List list = list().transaction();
                if (front) list.clear();
                list.addAll(items);
                list.setMeta(META_EXHAUSTED, !front && items.isEmpty());
                list.setMeta("savedTime", System.currentTimeMillis());
                list.commit();
            }
        }, null);
        request.setTag(name());
        return request;
    }
}
