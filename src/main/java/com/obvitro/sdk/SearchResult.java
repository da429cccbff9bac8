/*
 * Carries two counts from a search response, totalAlbums and totalUsers, and reads them from and
 * writes them to a flat JSON object.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The totals of a search.
 */
public final class SearchResult implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public int totalAlbums;
	public int totalUsers;

	public SearchResult(JSONObject json) {
		// optInt gives 0 for a missing key or for a value it can't read as a number, so a count of
		// 0 can't be told apart from an absent one.
		try { this.totalAlbums = json.optInt("totalAlbums", 0); } catch(Exception e) {}
		try { this.totalUsers = json.optInt("totalUsers", 0); } catch(Exception e) {}
	}
	
	public SearchResult() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// Both counts are primitives, so both keys are always written, 0 included.
		try { json.put("totalAlbums", totalAlbums); } catch (JSONException e) {}
		try { json.put("totalUsers", totalUsers); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<SearchResult> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (SearchResult n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<SearchResult> fromJSONArray(JSONArray input) {
		ArrayList<SearchResult> result = new ArrayList<SearchResult>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			// Non-object array entries are skipped: [{"totalUsers":2}, null] gives one result with
			// totalUsers 2 and totalAlbums 0.
			if (json != null) result.add(new SearchResult(json));
		}
		return result;
	}

	public static SearchResult fromJSON(JSONObject input) {
		return new SearchResult(input);
	}
}
