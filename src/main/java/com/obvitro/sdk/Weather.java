/*
 * Holds a weather block as four string fields and converts it to and from org.json. The JSON
 * constructor reads each key in its own try block, so one failed read leaves only that field null,
 * toJSON writes the four keys back, and the static helpers map both conversions over lists and
 * arrays.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Weather implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    public Weather() {
    }

    public Weather(JSONObject json) {

        try {
            weather_icon = json.isNull("weather_icon") ? "" : json.optString("weather_icon", "");
        } catch (Exception e) { }
        try {
            weather_code = json.isNull("weather_code") ? "" : json.optString("weather_code", "");
        } catch (Exception e) { }
        try {
            // Temperatures are kept as text: a number such as 21 becomes "21", and a missing or
            // null key becomes "", so callers must parse them before doing arithmetic.
            temp_f = json.isNull("temp_f") ? "" : json.optString("temp_f", "");
        } catch (Exception e) { }
        try {
            temp_c = json.isNull("temp_c") ? "" : json.optString("temp_c", "");
        } catch (Exception e) { }
    }

    public String weather_icon;
    public String weather_code;
    public String temp_f;
    public String temp_c;

    public static Weather fromJSON(JSONObject json) {
        return new Weather(json);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            // A field left null is dropped from the output, because put removes a key whose value
            // is null.
            json.put("weather_icon", weather_icon);
            json.put("weather_code", weather_code);
            json.put("temp_f", temp_f);
            json.put("temp_c", temp_c);

        } catch (JSONException e) {
        }

        return json;
    }

    public static JSONArray toJSONArray(ArrayList<Weather> data) {

        JSONArray jsonArray = new JSONArray();

        // A null list gives an empty array, never null.
        if (data != null) {

            for (Weather _data : data) {

                jsonArray.put(_data.toJSON());
            }
        }

        return jsonArray;
    }

    public static ArrayList<Weather> fromJSONArray(JSONArray array) {

        ArrayList<Weather> jsonList = new ArrayList<Weather>();

        // A null or empty array gives an empty list, and entries that are not JSON objects are
        // skipped.
        if (array != null && array.length() >= 1) {

            for (int i = 0, len = array.length(); i < len; ++i) {

                JSONObject json = array.optJSONObject(i);

                if (json != null) {

                    jsonList.add(new Weather(json));
                }
            }
        }

        return jsonList;
    }
}
