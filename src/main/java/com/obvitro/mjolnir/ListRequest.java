package com.obvitro.mjolnir;

import com.android.volley.Response;

import java.util.List;

/** Delivers the answer's items parsed into a list of models of the given class. */
public class ListRequest extends MjolnirRequest<List> {

    protected final Class<?> type;

    public ListRequest(RequestBuilder builder, Class<?> type, Response.Listener<List> listener, Response.ErrorListener errorListener) {
        super(builder, listener, errorListener);
        this.type = type;
    }

    @Override
    protected List parse(String body) throws Exception {
        return toList(builder, type, body);
    }
}
