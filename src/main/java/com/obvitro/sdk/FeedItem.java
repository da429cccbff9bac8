/*
 * Converts a feed entry, an id plus a nested PhotoGroup, between JSON and fields, with list
 * helpers that map each array element through the same constructor and toJSON.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feed entry: a group of photos.
 */
public final class FeedItem implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public PhotoGroup photoGroup;

	public FeedItem(JSONObject json) {
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		// An absent or null photoGroup stays null; a present value that is not an object reaches
		// PhotoGroup's constructor as null, because optJSONObject returns null for it.
		try { this.photoGroup = json.isNull("photoGroup")==true?null:new PhotoGroup(json.optJSONObject("photoGroup")); } catch(Exception e) {}
	}
	
	public FeedItem() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("id", id); } catch (JSONException e) {}
		// org.json's put removes the key when the value is null, so a missing photoGroup is left
		// out of the output instead of being written as null.
		try { json.put("photoGroup", photoGroup!=null ? photoGroup.toJSON() : null); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<FeedItem> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (FeedItem n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<FeedItem> fromJSONArray(JSONArray input) {
		ArrayList<FeedItem> result = new ArrayList<FeedItem>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new FeedItem(json));
		}
		return result;
	}

	public static FeedItem fromJSON(JSONObject input) {
		return new FeedItem(input);
	}
}
