/*
 * Wraps the transformations a photo was edited with and converts them to and from JSON under the
 * key "transformations". Transformation handles each element in both directions, and the static
 * helpers map lists of these wrappers to JSON arrays and back.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The edits (filters and adjustments) a photo was made with.
 */
public final class OpenEdit implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	/**
	 * Stays null after the no-arg constructor, and after a JSON constructor whose conversion
	 * throws.
	 */
	public ArrayList<Transformation> transformations;

	public OpenEdit(JSONObject json) {
		// The catch keeps construction from failing when json is null or Transformation's parsing
		// throws; transformations is then left null.
		try { this.transformations = Transformation.fromJSONArray(json.optJSONArray("transformations")); } catch(Exception e) {}
	}
	
	public OpenEdit() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("transformations", Transformation.toJSONArray(transformations)); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<OpenEdit> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (OpenEdit n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<OpenEdit> fromJSONArray(JSONArray input) {
		ArrayList<OpenEdit> result = new ArrayList<OpenEdit>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new OpenEdit(json));
		}
		return result;
	}

	public static OpenEdit fromJSON(JSONObject input) {
		return new OpenEdit(input);
	}
}
