/*
 * Parses a photo edit, made of a type string and a numeric strength, from JSON and writes it back,
 * singly or as arrays.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One edit of a photo and its strength.
 */
public final class Transformation implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String type;
	public double value;

	public Transformation(JSONObject json) {
		// A missing or null type becomes the empty string.
		try { this.type = json.isNull("type") == true?"":json.optString("type", ""); } catch(Exception e) {}
		// A missing or non-numeric value becomes NaN, which keeps "no strength" apart from a
		// strength of 0.
		try { this.value = json.optDouble("value", Double.NaN); } catch(Exception e) {}
	}
	
	public Transformation() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("type", type); } catch (JSONException e) {}
		// NaN is written as null, so put removes the key instead of failing on a non-finite
		// number, and parsing the result yields NaN again.
		try { json.put("value", Double.isNaN(value) ? null : Double.valueOf(value)); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<Transformation> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Transformation n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Transformation> fromJSONArray(JSONArray input) {
		ArrayList<Transformation> result = new ArrayList<Transformation>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Transformation(json));
		}
		return result;
	}

	public static Transformation fromJSON(JSONObject input) {
		return new Transformation(input);
	}
}
