/*
 * Holds the search text and coordinates of a venue-suggestion query and converts it to and from
 * JSON, one object or an array at a time. Each field is read in its own try, so one bad field
 * leaves the rest intact.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The query that Suggestions answer.
 */
public final class SuggestionsQuery implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String query;
	public double lat;
	public double lng;

	public SuggestionsQuery(JSONObject json) {
		// A missing or null query becomes the empty string, not null.
		try { this.query = json.isNull("query") == true?"":json.optString("query", ""); } catch(Exception e) {}
		// Missing coordinates become NaN rather than 0, so a missing position can be told apart
		// from 0,0.
		try { this.lat = json.optDouble("lat", Double.NaN); } catch(Exception e) {}
		try { this.lng = json.optDouble("lng", Double.NaN); } catch(Exception e) {}
	}
	
	public SuggestionsQuery() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("query", query); } catch (JSONException e) {}
		// NaN is passed as null, which makes put drop the key instead of failing on a non-finite
		// number; reading that object back gives NaN again.
		try { json.put("lat", Double.isNaN(lat) ? null : Double.valueOf(lat)); } catch (JSONException e) {}
		try { json.put("lng", Double.isNaN(lng) ? null : Double.valueOf(lng)); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<SuggestionsQuery> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (SuggestionsQuery n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<SuggestionsQuery> fromJSONArray(JSONArray input) {
		ArrayList<SuggestionsQuery> result = new ArrayList<SuggestionsQuery>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new SuggestionsQuery(json));
		}
		return result;
	}

	public static SuggestionsQuery fromJSON(JSONObject input) {
		return new SuggestionsQuery(input);
	}
}
