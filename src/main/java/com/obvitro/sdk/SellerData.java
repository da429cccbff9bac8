/*
 * Stores the seller's verified flag and email and converts both to and from JSON under the same
 * names.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's market seller data.
 */
public final class SellerData implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public boolean verified;
	public String email;

	public SellerData(JSONObject json) {
		try { this.verified = json.optBoolean("verified", false); } catch(Exception e) {}
		// An absent or JSON-null email becomes "", and a non-string value such as a number is
		// taken as its text by optString.
		try { this.email = json.isNull("email") == true?"":json.optString("email", ""); } catch(Exception e) {}
	}
	
	public SellerData() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("verified", verified); } catch (JSONException e) {}
		// An email set to null after construction is left out of the output, since put drops null
		// values; verified is always written.
		try { json.put("email", email); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<SellerData> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (SellerData n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	/**
	 * Returns a new list and never null; entries that are not objects are dropped, so the list can
	 * be shorter than input.
	 */
	public static ArrayList<SellerData> fromJSONArray(JSONArray input) {
		ArrayList<SellerData> result = new ArrayList<SellerData>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new SellerData(json));
		}
		return result;
	}

	public static SellerData fromJSON(JSONObject input) {
		return new SellerData(input);
	}
}
