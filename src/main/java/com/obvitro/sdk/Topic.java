/*
 * Wraps a topic name and converts it to and from JSON, singly or as arrays.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A topic (tag) of a photo.
 */
public final class Topic implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String name;

	public Topic(JSONObject json) {
		// A missing or null name sets the empty string, but a null json, whose exception the catch
		// absorbs, leaves name null.
		try { this.name = json.isNull("name") == true?"":json.optString("name", ""); } catch(Exception e) {}
	}
	
	public Topic() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("name", name); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<Topic> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Topic n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Topic> fromJSONArray(JSONArray input) {
		ArrayList<Topic> result = new ArrayList<Topic>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			// Array entries that are not JSON objects are skipped, so the result can be shorter
			// than the array.
			if (json != null) result.add(new Topic(json));
		}
		return result;
	}

	public static Topic fromJSON(JSONObject input) {
		return new Topic(input);
	}
}
