/*
 * Collects what a ListRequest needs before it is made: the request description and element class
 * at construction, and one success listener afterwards; build() passes these on with null as the
 * fourth argument.
 */
package com.obvitro.mjolnir;

import com.android.volley.Response;

import java.util.List;

/** Collects the listeners for a {@link ListRequest}; {@link #build()} makes it. */
public class VolleyListRequestExecutor {

    final RequestBuilder builder;
    final Class<?> type;
    Response.Listener<List> listener;

    public VolleyListRequestExecutor(RequestBuilder builder, Class<?> type) {
        this.builder = builder;
        this.type = type;
    }

    /**
     * A later call replaces the earlier listener, and build() uses whichever is set then, null
     * included.
     */
    public VolleyListRequestExecutor listener(Response.Listener<List> listener) {
        this.listener = listener;
        return this;
    }

    public ListRequest build() {
        return new ListRequest(builder, type, listener, null);
    }
}
