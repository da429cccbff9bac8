/*
 * Converts a pair of integer counts, commercial and editorial, between JSON and fields, singly and
 * in lists.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * How many of the photos are in the market, by licence.
 */
public final class MarketTotals implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public int commercial;
	public int editorial;

	public MarketTotals(JSONObject json) {
		// A count that is absent, null or not numeric reads as 0; a numeric string such as "7"
		// gives 7, and 7.9 is truncated to 7.
		try { this.commercial = json.optInt("commercial", 0); } catch(Exception e) {}
		try { this.editorial = json.optInt("editorial", 0); } catch(Exception e) {}
	}
	
	public MarketTotals() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// Both counts are always written, 0 included, since an int field can never be null and so
		// is never dropped.
		try { json.put("commercial", commercial); } catch (JSONException e) {}
		try { json.put("editorial", editorial); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<MarketTotals> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (MarketTotals n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<MarketTotals> fromJSONArray(JSONArray input) {
		ArrayList<MarketTotals> result = new ArrayList<MarketTotals>();
		// Null or empty input gives an empty list, never null.
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new MarketTotals(json));
		}
		return result;
	}

	public static MarketTotals fromJSON(JSONObject input) {
		return new MarketTotals(input);
	}
}
