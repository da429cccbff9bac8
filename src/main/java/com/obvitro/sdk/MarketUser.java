/*
 * Converts the single verified value between JSON and a field, with list helpers over arrays.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The market seller state: verified is "1" or "0".
 */
public final class MarketUser implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String verified;

	public MarketUser(JSONObject json) {
		// verified is kept as a string as the server sends it: "1", a JSON number 1 read as "1",
		// or "" when the key is absent or null; nothing here turns it into a boolean.
		try { this.verified = json.isNull("verified") == true?"":json.optString("verified", ""); } catch(Exception e) {}
	}
	
	public MarketUser() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// A null verified removes the key, so a MarketUser that was never filled in serialises to
		// {}.
		try { json.put("verified", verified); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<MarketUser> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (MarketUser n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<MarketUser> fromJSONArray(JSONArray input) {
		ArrayList<MarketUser> result = new ArrayList<MarketUser>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new MarketUser(json));
		}
		return result;
	}

	public static MarketUser fromJSON(JSONObject input) {
		return new MarketUser(input);
	}
}
