package com.obvitro.mjolnir;

import com.android.volley.Response;

/** Delivers the answer parsed into one model of the given class. */
public class ObjectRequest extends MjolnirRequest<Object> {

    protected final Class<?> type;

    public ObjectRequest(RequestBuilder builder, Class<?> type, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(builder, listener, errorListener);
        this.type = type;
    }

    @Override
    protected Object parse(String body) throws Exception {
        return toObject(builder, type, body);
    }
}
