package com.obvitro.mjolnir;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.lang.reflect.Constructor;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A Volley request made from a {@link RequestBuilder}. This base delivers the body as a String;
 * {@link ObjectRequest} and {@link ListRequest} parse it into models. A non-2xx answer becomes an
 * {@link ApiError} carrying the API's "message".
 */
public class MjolnirRequest<T> extends Request<T> {

    protected final RequestBuilder builder;
    protected Response.Listener<T> listener;

    public MjolnirRequest(RequestBuilder builder, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method(builder.method), builder.toUrl(), errorListener);
        this.builder = builder;
        this.listener = listener;
        setShouldCache(false);
    }

    static int method(String method) {
        if ("POST".equals(method)) return Method.POST;
        if ("PUT".equals(method)) return Method.PUT;
        if ("DELETE".equals(method)) return Method.DELETE;
        return Method.GET;
    }

    public RequestBuilder getRequestBuilder() {
        return builder;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        if (builder.accessToken != null && builder.accessToken.length() > 0) {
            headers.put("Authorization", "Bearer " + builder.accessToken);
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return builder.content != null ? builder.contentType : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (!builder.hasBody()) return null;
        String body = builder.content != null ? builder.content : builder.encodedParams();
        return body.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            T result = parse(body(response));
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        return error.networkResponse == null ? error : new ApiError(error.networkResponse);
    }

    /** Turns the body into the delivered result; this base keeps the text. */
    @SuppressWarnings("unchecked")
    protected T parse(String body) throws Exception {
        return (T) body;
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) listener.onResponse(response);
    }

    static String body(NetworkResponse response) {
        return new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
    }

    /** The data part of an answer for a single object: the declutter's object, or the whole. */
    static Object toObject(RequestBuilder rb, Class<?> type, String body) throws Exception {
        if (type == String.class) return body;
        JSONObject json = new JSONObject(body);
        if (rb.declutter != null) json = rb.declutter.jsonObject(json);
        return json == null ? null : model(type, json);
    }

    /** The items of a list answer: a top-level array, or the declutter's array. */
    static ArrayList<Object> toList(RequestBuilder rb, Class<?> type, String body) throws Exception {
        Object root = new JSONTokener(body).nextValue();
        JSONArray array;
        if (root instanceof JSONArray) array = (JSONArray) root;
        else array = (rb.declutter != null ? rb.declutter : new PathDeclutter()).jsonArray((JSONObject) root);
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) list.add(model(type, item));
        }
        return list;
    }

    /** A model from its JSONObject constructor, as all sdk models have. */
    static Object model(Class<?> type, JSONObject json) throws Exception {
        if (type == null || type == JSONObject.class || type == Object.class) return json;
        Constructor<?> c = type.getDeclaredConstructor(JSONObject.class);
        c.setAccessible(true);
        return c.newInstance(json);
    }

    /** An API error answer; its message is the answer's "message" when there is one. */
    public static class ApiError extends VolleyError {
        private final String apiMessage;

        public ApiError(NetworkResponse response) {
            super(response);
            String message = null;
            try {
                message = new JSONObject(body(response)).optString("message", null);
            } catch (Exception e) {
                // not JSON: no message
            }
            apiMessage = message != null ? message : "HTTP " + response.statusCode;
        }

        @Override
        public String getMessage() {
            return apiMessage;
        }
    }
}
