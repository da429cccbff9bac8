/*
 * Holds a venue's id, name and category at one service and converts them to and from JSON, singly
 * or as arrays.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The id of a venue at its service (foursquare or obvitro).
 */
public final class VenueService implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public String name;
	public String categoryName;

	public VenueService(JSONObject json) {
		// Each string becomes "" when its key is missing or JSON null; with a null json every
		// field stays null, because the catches absorb the exceptions.
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.name = json.isNull("name") == true?"":json.optString("name", ""); } catch(Exception e) {}
		try { this.categoryName = json.isNull("categoryName") == true?"":json.optString("categoryName", ""); } catch(Exception e) {}
	}
	
	public VenueService() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// A null field makes put drop the key, and parsing that object back gives "" rather than
		// null.
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("name", name); } catch (JSONException e) {}
		try { json.put("categoryName", categoryName); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<VenueService> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (VenueService n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	/**
	 * Never returns null: a missing or empty array gives an empty list, and non-object entries are
	 * skipped.
	 */
	public static ArrayList<VenueService> fromJSONArray(JSONArray input) {
		ArrayList<VenueService> result = new ArrayList<VenueService>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new VenueService(json));
		}
		return result;
	}

	public static VenueService fromJSON(JSONObject input) {
		return new VenueService(input);
	}
}
