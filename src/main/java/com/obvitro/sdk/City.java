/*
 * Holds a city's name and coordinates as strings and converts them to and from org.json. The JSON
 * constructor reads each key in its own try block, toJSON writes the same three keys back, and the
 * two static helpers apply these over lists and arrays.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class City implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    public City() {
    }

    public City(JSONObject json) {

        try {
            // isNull is true for both a missing key and JSON null, so either gives an empty
            // string; a number is kept as its text, e.g. 12.5 becomes "12.5". A null json makes
            // each read throw, and the catch leaves the field null.
            lng = json.isNull("lng") ? "" : json.optString("lng", "");
        } catch (Exception e) { }
        try {
            lat = json.isNull("lat") ? "" : json.optString("lat", "");
        } catch (Exception e) { }
        try {
            name = json.isNull("name") ? "" : json.optString("name", "");
        } catch (Exception e) { }
    }

    public String lng;
    public String lat;
    public String name;

    public static City fromJSON(JSONObject json) {
        return new City(json);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            // put with a null value removes the key, so a field left null is omitted from the
            // output rather than written as JSON null.
            json.put("lng", lng);
            json.put("lat", lat);
            json.put("name", name);

        } catch (JSONException e) {
        }

        return json;
    }

    public static JSONArray toJSONArray(ArrayList<City> data) {

        JSONArray jsonArray = new JSONArray();

        // A null list gives an empty array instead of null.
        if (data != null) {

            for (City _data : data) {

                jsonArray.put(_data.toJSON());
            }
        }

        return jsonArray;
    }

    public static ArrayList<City> fromJSONArray(JSONArray array) {

        ArrayList<City> jsonList = new ArrayList<City>();

        // A null or empty array gives an empty list. Entries that are not JSON objects are
        // skipped, so [{}, 5] yields one City.
        if (array != null && array.length() >= 1) {

            for (int i = 0, len = array.length(); i < len; ++i) {

                JSONObject json = array.optJSONObject(i);

                if (json != null) {

                    jsonList.add(new City(json));
                }
            }
        }

        return jsonList;
    }
}
