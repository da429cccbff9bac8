package com.obvitro.mjolnir;

import com.obvitro.storage.Storage;

import java.util.HashMap;

/**
 * A list request bound to the storage list it fills: the list is named by the builder's meta tag
 * (read live, so a renamed builder renames the list), else by its URL. The paging itself is done by
 * the RequestManager that manages this executor.
 */
public class ListStorageRequestExecutor<T> {

    public static final String META_FORCE_FRONT = "mjolnir.forceFront";

    final RequestBuilder builder;
    Storage<T> storage;

    public ListStorageRequestExecutor(RequestBuilder builder, Class<T> type) {
        this.builder = builder;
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

    public String name() {
        String tag = builder.metaTag();
        return tag != null ? tag : builder.toUrl();
    }

    public Storage<T>.List list() {
        return storage.obtainList(name());
    }
}
