package com.obvitro.mjolnir;

import com.obvitro.mjolnir.oauth.Auth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes one API call: path, method, parameters, token, body and how to find the data in the
 * answer. It is serializable, so screens pass it in bundles and tasks keep it. The builders at
 * the end turn it into a Volley request, a stored list or object, or a blocking call.
 */
public class RequestBuilder implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    public static final String META_TAG = "mjolnir.metaTag";

    public String path;
    public String method = "GET";
    public LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    public HashMap<String, String> meta = new HashMap<String, String>();
    public String accessToken;
    public String content;
    public String contentType;
    public PathDeclutter declutter;

    public RequestBuilder() {
    }

    public RequestBuilder(String path) {
        this.path = path;
    }

    /** The scheme and host that the path is appended to. */
    protected String baseUrl() {
        return "";
    }

    public RequestBuilder param(String key, Object value) {
        if (value == null) params.remove(key);
        else params.put(key, String.valueOf(value));
        return this;
    }

    /** Values are always URL-encoded on the wire, so this is the same as {@link #param}. */
    public RequestBuilder paramEncoded(String key, String value) {
        return param(key, value);
    }

    public RequestBuilder params(Map<String, ?> map) {
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) param(e.getKey(), e.getValue());
        }
        return this;
    }

    public RequestBuilder content(String body, String type) {
        this.content = body;
        this.contentType = type;
        return this;
    }

    public RequestBuilder get() { method = "GET"; return this; }

    public RequestBuilder post() { method = "POST"; return this; }

    public RequestBuilder put() { method = "PUT"; return this; }

    public RequestBuilder delete() { method = "DELETE"; return this; }

    public RequestBuilder with(Auth auth) {
        accessToken = auth == null ? null : auth.access_token;
        return this;
    }

    public RequestBuilder metaTag(String tag) {
        return meta(META_TAG, tag);
    }

    public String metaTag() {
        return meta.get(META_TAG);
    }

    public RequestBuilder meta(String key, String value) {
        meta.put(key, value);
        return this;
    }

    public RequestBuilder jsonpath(String path) {
        return declutter(new PathDeclutter(path));
    }

    public RequestBuilder declutter(PathDeclutter declutter) {
        this.declutter = declutter;
        return this;
    }

    public RequestBuilder offset(int offset) {
        return param("offset", offset);
    }

    public RequestBuilder limit(int limit) {
        return param("limit", limit);
    }

    /** The request for the newest items: from offset 0, with args (a meta map) merged in. */
    @SuppressWarnings("unchecked")
    public RequestBuilder fetchFront(Object args) {
        offset(0);
        if (args instanceof Map) meta.putAll((Map<String, String>) args);
        return this;
    }

    /** The request for the items after the first args (a Number) ones. */
    @SuppressWarnings("unchecked")
    public RequestBuilder fetchBack(Object args) {
        if (args instanceof Number) offset(((Number) args).intValue());
        if (args instanceof Map) meta.putAll((Map<String, String>) args);
        return this;
    }

    /** A deep copy (through serialization), of the same class. */
    public RequestBuilder copy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return (RequestBuilder) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException("RequestBuilder copy failed", e);
        }
    }

    public boolean hasBody() {
        return "POST".equals(method) || "PUT".equals(method);
    }

    /** Base URL and path, and for GET and DELETE the parameters as a query. */
    public String toUrl() {
        String url = baseUrl() + (path == null ? "" : path);
        if (hasBody() || params.isEmpty()) return url;
        return url + (url.indexOf('?') < 0 ? "?" : "&") + encodedParams();
    }

    public String encodedParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** A request whose result is the response body as a String. */
    public MjolnirRequest<String> raw() {
        return new MjolnirRequest<String>(this, null, null);
    }

    public VolleyObjectRequestExecutor objectOf(Class<?> type) {
        return new VolleyObjectRequestExecutor(this, type);
    }

    public VolleyListRequestExecutor listOf(Class<?> type) {
        return new VolleyListRequestExecutor(this, type);
    }

    public <X> ObjectStorageRequestExecutor<X> storeObject(Class<X> type) {
        return new ObjectStorageRequestExecutor<X>(this, type);
    }

    public <X> ListStorageRequestExecutor<X> storeList(Class<X> type) {
        return new ListStorageRequestExecutor<X>(this, type);
    }

    /** Runs the call on the current thread. */
    public SyncRequestExecutor sync() {
        return new SyncRequestExecutor(this);
    }
}
