/*
 * Parses one page of photos, the items plus a total count, from JSON and writes it back, with
 * Photo handling each item.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of photos: {"items": [...], "total": n}.
 */
public final class Photos implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public ArrayList<Photo> items;
	/**
	 * Read apart from items, so nothing makes it equal items.size(); a missing or non-numeric
	 * value gives 0.
	 */
	public int total;

	public Photos(JSONObject json) {
		try { this.items = Photo.fromJSONArray(json.optJSONArray("items")); } catch(Exception e) {}
		// Its own try means a failure while reading items doesn't stop total from being read.
		try { this.total = json.optInt("total", 0); } catch(Exception e) {}
	}
	
	public Photos() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// Null items are written as [] rather than left out, so parsing the output gives an empty
		// list.
		try { json.put("items", Photo.toJSONArray(items)); } catch (JSONException e) {}
		try { json.put("total", total); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<Photos> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Photos n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Photos> fromJSONArray(JSONArray input) {
		ArrayList<Photos> result = new ArrayList<Photos>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Photos(json));
		}
		return result;
	}

	public static Photos fromJSON(JSONObject input) {
		return new Photos(input);
	}
}
