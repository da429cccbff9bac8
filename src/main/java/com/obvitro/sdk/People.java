/*
 * Holds the people tagged in a photo and converts them to and from {"items": [...]}, with Person
 * doing the work for each entry.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The people tagged in a photo: {"items": [...]}.
 */
public final class People implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public ArrayList<Person> items;

	public People(JSONObject json) {
		// A missing or non-array "items" reaches Person.fromJSONArray as null, which gives an
		// empty list; a null json throws here, the exception is swallowed and items stays null.
		try { this.items = Person.fromJSONArray(json.optJSONArray("items")); } catch(Exception e) {}
	}
	
	public People() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("items", Person.toJSONArray(items)); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<People> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		// A null element in input throws NullPointerException here, since nothing checks n before
		// toJSON.
		for (People n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<People> fromJSONArray(JSONArray input) {
		ArrayList<People> result = new ArrayList<People>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new People(json));
		}
		return result;
	}

	public static People fromJSON(JSONObject input) {
		return new People(input);
	}
}
