/*
 * Holds a header block of venue, image URL, greeting and city, and converts it to and from
 * org.json. Venue and City are nested objects, built by their own JSON constructors and written by
 * their own toJSON, while image_url and greeting stay plain strings. Each key is read in its own
 * try block so one bad value leaves only that field unset, and the static helpers map the
 * conversions over lists.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Header implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    public Header() {
    }

    public Header(JSONObject json) {

        try {
            // A missing or JSON null venue leaves the field null instead of an empty Venue; city
            // below is handled the same way.
            venue = json.isNull("venue") ? null : new Venue(json.optJSONObject("venue"));
        } catch (Exception e) { }
        try {
            // Missing or null strings become "", so after parsing these two fields are null only
            // if json itself was null.
            image_url = json.isNull("image_url") ? "" : json.optString("image_url", "");
        } catch (Exception e) { }
        try {
            greeting = json.isNull("greeting") ? "" : json.optString("greeting", "");
        } catch (Exception e) { }
        try {
            city = json.isNull("city") ? null : new City(json.optJSONObject("city"));
        } catch (Exception e) { }
    }

    public Venue venue;
    public String image_url;
    public String greeting;
    public City city;

    public static Header fromJSON(JSONObject json) {
        return new Header(json);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            // Nested objects are written through their own toJSON; a null one is passed as null,
            // which removes the key.
            json.put("venue", venue != null ? venue.toJSON() : null);
            json.put("image_url", image_url);
            json.put("greeting", greeting);
            json.put("city", city != null ? city.toJSON() : null);

        } catch (JSONException e) {
        }

        return json;
    }

    public static JSONArray toJSONArray(ArrayList<Header> data) {

        JSONArray jsonArray = new JSONArray();

        // A null list yields an empty array.
        if (data != null) {

            for (Header _data : data) {

                jsonArray.put(_data.toJSON());
            }
        }

        return jsonArray;
    }

    public static ArrayList<Header> fromJSONArray(JSONArray array) {

        ArrayList<Header> jsonList = new ArrayList<Header>();

        // A null or empty array yields an empty list; entries that are not objects are skipped.
        if (array != null && array.length() >= 1) {

            for (int i = 0, len = array.length(); i < len; ++i) {

                JSONObject json = array.optJSONObject(i);

                if (json != null) {

                    jsonList.add(new Header(json));
                }
            }
        }

        return jsonList;
    }
}
