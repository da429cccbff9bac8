/*
 * Wraps one page of albums and its total, reading and writing {"items", "total"}, and turns JSON
 * arrays of pages into lists and back.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of albums: {"items": [...], "total": n}.
 */
public final class Albums implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public ArrayList<Album> items;
	public int total;

	public Albums(JSONObject json) {
		// items is filled by Album.fromJSONArray, which gives an empty list for a missing array.
		// total is taken as the answer gives it, not counted from items.
		try { this.items = Album.fromJSONArray(json.optJSONArray("items")); } catch(Exception e) {}
		try { this.total = json.optInt("total", 0); } catch(Exception e) {}
	}
	
	public Albums() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("items", Album.toJSONArray(items)); } catch (JSONException e) {}
		try { json.put("total", total); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<Albums> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Albums n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Albums> fromJSONArray(JSONArray input) {
		ArrayList<Albums> result = new ArrayList<Albums>();
		// Non-object entries are skipped; a null or empty array gives an empty list.
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Albums(json));
		}
		return result;
	}

	public static Albums fromJSON(JSONObject input) {
		return new Albums(input);
	}
}
