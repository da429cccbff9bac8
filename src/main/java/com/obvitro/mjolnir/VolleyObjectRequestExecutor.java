/*
 * Gathers a request description, a target class and one success listener, then build() makes an
 * ObjectRequest from them, passing null as the fourth argument.
 */
package com.obvitro.mjolnir;

import com.android.volley.Response;

/** Collects the listeners for an {@link ObjectRequest}; {@link #build()} makes it. */
public class VolleyObjectRequestExecutor {

    final RequestBuilder builder;
    final Class<?> type;
    Response.Listener<Object> listener;

    public VolleyObjectRequestExecutor(RequestBuilder builder, Class<?> type) {
        this.builder = builder;
        this.type = type;
    }

    /**
     * The parameter is a raw Listener, so a listener of any element type fits; it is kept
     * unchecked as a Listener of Object, and a later call replaces it.
     */
    @SuppressWarnings("unchecked")
    public VolleyObjectRequestExecutor listener(Response.Listener listener) {
        this.listener = listener;
        return this;
    }

    public ObjectRequest build() {
        return new ObjectRequest(builder, type, listener, null);
    }
}
