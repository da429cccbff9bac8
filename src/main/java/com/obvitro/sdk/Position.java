/*
 * Holds a rectangle's four edges as doubles and converts them to and from JSON objects and arrays,
 * with NaN standing for any edge absent from the JSON.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rectangle given by its left, top, right and bottom edges
 */
public final class Position implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    /**
     * All edges start at 0.0 here, unlike the JSON constructor, which gives NaN for missing or
     * non-numeric keys.
     */
    public Position() {}

    /**
     * Each edge is read separately. With a null jo every read throws and is caught, which leaves
     * all edges at 0.0.
     */
    public Position(JSONObject jo) {
        try { left   = jo.optDouble("left", Double.NaN); } catch (Exception e){}
        try { top    = jo.optDouble("top", Double.NaN); } catch (Exception e){}
        try { right  = jo.optDouble("right", Double.NaN); } catch (Exception e){}
        try { bottom = jo.optDouble("bottom", Double.NaN); } catch (Exception e){}
    }

    public JSONObject toJSON() {
        JSONObject data = new JSONObject();

        try {
            // A NaN edge is put as null, which removes its key, so reading the object back turns
            // it into NaN again.
            data.put("left", Double.isNaN(left) ? null : left);
            data.put("top", Double.isNaN(top) ? null : top);
            data.put("right", Double.isNaN(right) ? null : right);
            data.put("bottom", Double.isNaN(bottom) ? null : bottom);
        } catch (JSONException e) {
            // ignore, shouldn't happen
        }
        return data;
    }

    /**
     * A null list yields an empty array.
     */
    public static JSONArray toJSONArray(ArrayList<Position> list) {
        JSONArray array = new JSONArray();

        if (list != null) {
            for (Position item : list) {
                array.put(item.toJSON());
            }
        }

        return array;
    }

    /**
     * Entries that are not JSON objects are skipped, so the list can be shorter than the array.
     */
    public static ArrayList<Position> fromJSONArray(JSONArray array) {
        ArrayList<Position> list = new ArrayList<Position>();

        if(array == null || array.length() < 1) {
            return list;
        }

        final int N = array.length();
        for(int i=0; i<N; i++) {
            JSONObject jo = array.optJSONObject(i);

            if(jo != null) {
                list.add(new Position(jo));
            }
        }

        return list;
    }

    public static Position fromJSON(JSONObject jo) {
        return new Position(jo);
    }
    /** top y position */
    public double top;
    /** left x position */
    public double left;
    /** right x position */
    public double right;
    /** bottom y position */
    public double bottom;
}
