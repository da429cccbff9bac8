/*
 * Holds a feed entry's sample photos and converts them to and from {"sample": [...]}, leaving the
 * parsing of each photo to Photo.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sample photos of a feed entry.
 */
public final class PhotoGroup implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public ArrayList<Photo> sample;

	public PhotoGroup(JSONObject json) {
		// A missing or non-array "sample" gives an empty list through Photo.fromJSONArray; a null
		// json leaves sample null because the exception is swallowed.
		try { this.sample = Photo.fromJSONArray(json.optJSONArray("sample")); } catch(Exception e) {}
	}
	
	public PhotoGroup() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// A null sample is written as an empty array rather than left out, since Photo.toJSONArray
		// returns [] for null.
		try { json.put("sample", Photo.toJSONArray(sample)); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<PhotoGroup> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (PhotoGroup n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<PhotoGroup> fromJSONArray(JSONArray input) {
		ArrayList<PhotoGroup> result = new ArrayList<PhotoGroup>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new PhotoGroup(json));
		}
		return result;
	}

	public static PhotoGroup fromJSON(JSONObject input) {
		return new PhotoGroup(input);
	}
}
