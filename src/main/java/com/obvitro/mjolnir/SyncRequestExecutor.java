package com.obvitro.mjolnir;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONObject;

/** Runs a request on the calling thread, through the same network as the queue. */
public class SyncRequestExecutor {

    final RequestBuilder builder;

    public SyncRequestExecutor(RequestBuilder builder) {
        this.builder = builder;
    }

    /** The body; a failed call throws the Volley error (an {@link MjolnirRequest.ApiError} for a non-2xx answer). */
    public String string() throws VolleyError {
        MjolnirRequest<String> request = builder.raw();
        try {
            NetworkResponse response = ObservableRequestQueue.network().performRequest(request);
            return MjolnirRequest.body(response);
        } catch (VolleyError e) {
            throw e.networkResponse != null ? new MjolnirRequest.ApiError(e.networkResponse) : e;
        }
    }

    public JSONObject json() throws Exception {
        return new JSONObject(string());
    }

    @SuppressWarnings("unchecked")
    public <X> X objectOf(Class<X> type) throws Exception {
        return (X) MjolnirRequest.toObject(builder, type, string());
    }

    @SuppressWarnings("unchecked")
    public <X> ArrayList<X> listOf(Class<X> type) throws Exception {
        return (ArrayList<X>) (ArrayList<?>) MjolnirRequest.toList(builder, type, string());
    }
}
