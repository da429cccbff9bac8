/*
 * Holds discover metadata (an optional header and weather block plus a coordinate pair kept as
 * strings) and converts it to and from org.json. Header and Weather are parsed by their own JSON
 * constructors and written by their own toJSON, so one call handles the whole nested tree in each
 * direction. Each key is read in its own try block, and the static helpers apply the conversions
 * over lists.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DiscoverMeta implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    public DiscoverMeta() {
    }

    public DiscoverMeta(JSONObject json) {

        try {
            // A missing or JSON null header leaves the field null, and toJSON then omits the key;
            // weather works the same way.
            header = json.isNull("header") ? null : new Header(json.optJSONObject("header"));
        } catch (Exception e) { }
        try {
            weather = json.isNull("weather") ? null : new Weather(json.optJSONObject("weather"));
        } catch (Exception e) { }
        try {
            // Missing or null coordinates become empty strings, and numeric values are kept as
            // text, e.g. 52.1 becomes "52.1".
            lat = json.isNull("lat") ? "" : json.optString("lat", "");
        } catch (Exception e) { }
        try {
            lng = json.isNull("lng") ? "" : json.optString("lng", "");
        } catch (Exception e) { }
    }

    public Header header;
    public Weather weather;
    public String lat;
    public String lng;

    public static DiscoverMeta fromJSON(JSONObject json) {
        return new DiscoverMeta(json);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            // put removes a key given null, so absent nested blocks and null strings do not appear
            // in the output.
            json.put("header", header != null ? header.toJSON() : null);
            json.put("weather", weather != null ? weather.toJSON() : null);
            json.put("lat", lat);
            json.put("lng", lng);

        } catch (JSONException e) {
        }

        return json;
    }

    public static JSONArray toJSONArray(ArrayList<DiscoverMeta> data) {

        JSONArray jsonArray = new JSONArray();

        // A null list gives an empty array.
        if (data != null) {

            for (DiscoverMeta _data : data) {

                jsonArray.put(_data.toJSON());
            }
        }

        return jsonArray;
    }

    public static ArrayList<DiscoverMeta> fromJSONArray(JSONArray array) {

        ArrayList<DiscoverMeta> jsonList = new ArrayList<DiscoverMeta>();

        // A null or empty array gives an empty list, and entries that are not objects are dropped.
        if (array != null && array.length() >= 1) {

            for (int i = 0, len = array.length(); i < len; ++i) {

                JSONObject json = array.optJSONObject(i);

                if (json != null) {

                    jsonList.add(new DiscoverMeta(json));
                }
            }
        }

        return jsonList;
    }
}
