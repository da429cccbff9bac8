/*
 * Converts a Facebook page record between JSON and fields, singly and as lists; fromJSON and
 * fromJSONArray build through the constructor, and toJSONArray goes through toJSON.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A facebook page the user manages; posting is 1 when photos are posted there.
 */
public final class FacebookPage implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public String name;
	public int posting;

	public FacebookPage(JSONObject json) {
		// isNull is true for an absent key as well as for a JSON null, so both give ""; a number
		// such as 42 is read as the string "42".
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.name = json.isNull("name") == true?"":json.optString("name", ""); } catch(Exception e) {}
		// optInt falls back to 0 when posting is absent or not numeric, but a numeric string such
		// as "1" still parses to 1.
		try { this.posting = json.optInt("posting", 0); } catch(Exception e) {}
	}
	
	public FacebookPage() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("name", name); } catch (JSONException e) {}
		try { json.put("posting", posting); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<FacebookPage> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (FacebookPage n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<FacebookPage> fromJSONArray(JSONArray input) {
		ArrayList<FacebookPage> result = new ArrayList<FacebookPage>();
		// Null or empty input gives an empty list, never null.
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new FacebookPage(json));
		}
		return result;
	}

	public static FacebookPage fromJSON(JSONObject input) {
		return new FacebookPage(input);
	}
}
