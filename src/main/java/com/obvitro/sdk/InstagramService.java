/*
 * A serializable value holding one flag, show_importer, with conversion to and from org.json
 * objects and arrays.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InstagramService implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    public boolean show_importer;

    public InstagramService(){}

    public InstagramService(JSONObject json) {
        try {
            // A missing key yields false, and a null json throws inside the try and is swallowed,
            // leaving the default false.
            show_importer = json.optBoolean("show_importer", false);
        } catch (Exception _ex){ }
    }

    public JSONObject toJSON() {
        JSONObject out = new JSONObject();
        try {
            out.put("show_importer", show_importer);
        } catch (JSONException _e) {
        }
        return out;
    }

    /**
     * A null list gives an empty array rather than null.
     */
    public static JSONArray toJSONArray(ArrayList<InstagramService> services) {
        JSONArray out = new JSONArray();
        if(services != null) {
            for(InstagramService s : services)
                out.put(s.toJSON());
        }
        return out;
    }

    public static ArrayList<InstagramService> fromJSONArray(JSONArray array) {
        ArrayList<InstagramService> out = new ArrayList<InstagramService>();
        // Elements that are not JSON objects are skipped, so the result can be shorter than the
        // input array; a null or empty array gives an empty list.
        if(array != null && array.length() >= 1) {
            int size = array.length();
            JSONObject json;
            for (int idx = 0;idx < size;idx++) {
                json = array.optJSONObject(idx);
                if(json != null)
                    out.add(InstagramService.fromJSON(json));
            }
        }
        return out;
    }

    public static InstagramService fromJSON(JSONObject json) {
        return new InstagramService(json);
    }
}
