/*
 * Wraps the list of cards kept under the items key of a JSON object, converting in both directions
 * through Card's array helpers.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Cards implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public ArrayList<Card> items;

	public Cards(JSONObject json) {
		// A missing items array gives an empty list rather than null, because Card.fromJSONArray
		// returns an empty list for null.
		try { this.items = Card.fromJSONArray(json.optJSONArray("items")); } catch(Exception e) {}
	}
	
	public Cards() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// A null list is written as an empty array.
		try { json.put("items", Card.toJSONArray(items)); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<Cards> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Cards n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Cards> fromJSONArray(JSONArray input) {
		ArrayList<Cards> result = new ArrayList<Cards>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			// Non-object elements are skipped.
			if (json != null) result.add(new Cards(json));
		}
		return result;
	}

	public static Cards fromJSON(JSONObject input) {
		return new Cards(input);
	}
}
