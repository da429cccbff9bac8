package com.obvitro.mjolnir;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The blocking call of a background task: {@link #execute()} runs the builder's request and keeps
 * the whole answer ({@link #jsonObject}) and its data part ({@link #data}: the declutter's object,
 * else the whole answer).
 */
public class PersistentRequest {

    public final RequestBuilder requestBuilder;
    public String response;
    public JSONObject jsonObject;
    public Object data;

    public PersistentRequest(RequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    public Object execute() throws Exception {
        return parse(requestBuilder.sync().string());
    }

    /** Keeps an answer received elsewhere (e.g. through the queue) as if execute() had got it. */
    public Object parse(String response) throws Exception {
        this.response = response;
        Object root = response.trim().length() == 0 ? null : new JSONTokener(response).nextValue();
        jsonObject = root instanceof JSONObject ? (JSONObject) root : null;
        data = jsonObject != null && requestBuilder.declutter != null ? requestBuilder.declutter.jsonObject(jsonObject) : root;
        return data;
    }
}
