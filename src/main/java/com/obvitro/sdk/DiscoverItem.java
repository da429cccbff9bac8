/*
 * Holds one discover feed entry (text fields, three weights, a type tag and optional nested Album
 * and Photos) and converts it to and from org.json. The constructor reads every key in its own try
 * block, so a bad value leaves only that field at its default. Nested objects are built through
 * their own JSON constructors and written through their own toJSON, and the static helpers apply
 * both directions over lists.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DiscoverItem implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    public DiscoverItem() {
    }

    public DiscoverItem(JSONObject json) {

        try {
            title = json.isNull("title") ? "" : json.optString("title", "");
        } catch (Exception e) { }
        try {
            subtitle = json.isNull("subtitle") ? "" : json.optString("subtitle", "");
        } catch (Exception e) { }
        try {
            // optDouble returns NaN when the key is missing or cannot be read as a number, so NaN
            // marks an absent weight; trendingWeight and nearbyWeight follow the same rule.
            weight = json.optDouble("weight", Double.NaN);
        } catch (Exception e) { }
        try {
            primaryReason = json.isNull("primaryReason") ? "" : json.optString("primaryReason", "");
        } catch (Exception e) { }
        try {
            reason = json.isNull("reason") ? "" : json.optString("reason", "");
        } catch (Exception e) { }
        try {
            // A missing key or JSON null leaves album null rather than empty; photos below follows
            // the same rule.
            album = json.isNull("album") ? null : new Album(json.optJSONObject("album"));
        } catch (Exception e) { }
        try {
            trendingWeight = json.optDouble("trendingWeight", Double.NaN);
        } catch (Exception e) { }
        try {
            nearbyWeight = json.optDouble("nearbyWeight", Double.NaN);
        } catch (Exception e) { }
        try {
            type = json.isNull("type") ? "" : json.optString("type", "");
        } catch (Exception e) { }
        try {
            photos = json.isNull("photos") ? null : new Photos(json.optJSONObject("photos"));
        } catch (Exception e) { }
    }

    /**
     * Expected values of type; the constructor stores whatever string arrives, so type may match
     * none of these.
     */
    public static final String TYPE_POPULAR = "popular";
    public static final String TYPE_NEARBY = "nearbyLive";
    public static final String TYPE_ALBUM = "album";
    public static final String TYPE_FRIENDS = "friends";
    public static final String TYPE_USER = "user";

    public String title;
    public String subtitle;
    public double weight;
    public String primaryReason;
    public String reason;
    public Album album;
    public double trendingWeight;
    public double nearbyWeight;
    public String type;
    public Photos photos;
    /**
     * Neither set by the JSON constructor nor written by toJSON, so it is false after parsing and
     * lost in a JSON round trip.
     */
    public boolean local;

    public static DiscoverItem fromJSON(JSONObject json) {
        return new DiscoverItem(json);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put("title", title);
            json.put("subtitle", subtitle);
            // JSONObject.put throws on NaN, which would skip the remaining keys, so NaN becomes
            // null and the key is dropped; a weight missing on input stays missing on output.
            json.put("weight", Double.isNaN(weight) ? null : Double.valueOf(weight));
            json.put("primaryReason", primaryReason);
            json.put("reason", reason);
            // A null album or photos is passed as null, which removes the key instead of writing
            // an empty object.
            json.put("album", album != null ? album.toJSON() : null);
            json.put("trendingWeight", Double.isNaN(trendingWeight) ? null : Double.valueOf(trendingWeight));
            json.put("nearbyWeight", Double.isNaN(nearbyWeight) ? null : Double.valueOf(nearbyWeight));
            json.put("type", type);
            json.put("photos", photos != null ? photos.toJSON() : null);

        } catch (JSONException e) {
        }

        return json;
    }

    public static JSONArray toJSONArray(ArrayList<DiscoverItem> data) {

        JSONArray jsonArray = new JSONArray();

        if (data != null) {

            for (DiscoverItem _data : data) {

                // A null element in the list is not skipped here; toJSON is called on every
                // element.
                jsonArray.put(_data.toJSON());
            }
        }

        return jsonArray;
    }

    public static ArrayList<DiscoverItem> fromJSONArray(JSONArray array) {

        ArrayList<DiscoverItem> jsonList = new ArrayList<DiscoverItem>();

        // Non-object entries are skipped, and a null or empty array yields an empty list.
        if (array != null && array.length() >= 1) {

            for (int i = 0, len = array.length(); i < len; ++i) {

                JSONObject json = array.optJSONObject(i);

                if (json != null) {

                    jsonList.add(new DiscoverItem(json));
                }
            }
        }

        return jsonList;
    }
}
