package com.obvitro.mjolnir;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks the part of a response that holds the data, by a dotted path such as "comments.items".
 * Without a path, an object is taken whole and a list is read from "items", or else from the
 * first {"<key>": {"items": [...]}} of the answer.
 */
public class PathDeclutter implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    public String path;

    public PathDeclutter() {
    }

    public PathDeclutter(String path) {
        this.path = path;
    }

    /** The array at the path, or an empty array when it is missing. */
    public JSONArray jsonArray(JSONObject json) {
        String[] keys = keys();
        if (keys.length == 0) return firstItems(json);
        JSONObject parent = walk(json, keys.length - 1);
        JSONArray array = parent == null ? null : parent.optJSONArray(keys[keys.length - 1]);
        return array == null ? new JSONArray() : array;
    }

    private static JSONArray firstItems(JSONObject json) {
        JSONArray items = json.optJSONArray("items");
        for (java.util.Iterator<String> it = json.keys(); items == null && it.hasNext(); ) {
            JSONObject child = json.optJSONObject(it.next());
            if (child != null) items = child.optJSONArray("items");
        }
        return items == null ? new JSONArray() : items;
    }

    /** The object at the path, or null when it is missing. */
    public JSONObject jsonObject(JSONObject json) {
        return walk(json, keys().length);
    }

    private JSONObject walk(JSONObject json, int depth) {
        String[] keys = keys();
        for (int i = 0; i < depth && json != null; i++) {
            json = json.optJSONObject(keys[i]);
        }
        return json;
    }

    private String[] keys() {
        return path == null || path.length() == 0 ? new String[0] : path.split("\\.");
    }
}
