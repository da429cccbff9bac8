/*
 * Converts a location between JSON and fields. The coordinates and country code are kept as
 * strings, and a nested VenueService is converted by its own constructor and toJSON; the static
 * helpers apply the same mapping to arrays.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a user or album is: coordinates, country and the venue service entry.
 */
public final class Location implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String latitude;
	public String longitude;
	public String countryCode;
	public VenueService venueService;

	public Location(JSONObject json) {
		// Coordinates stay strings: a numeric value such as 52.5 becomes "52.5", and an absent or
		// null key becomes "", so an empty coordinate means none was sent.
		try { this.latitude = json.isNull("latitude") == true?"":json.optString("latitude", ""); } catch(Exception e) {}
		try { this.longitude = json.isNull("longitude") == true?"":json.optString("longitude", ""); } catch(Exception e) {}
		try { this.countryCode = json.isNull("countryCode") == true?"":json.optString("countryCode", ""); } catch(Exception e) {}
		// venueService stays null when the key is absent or null, and an exception thrown in the
		// nested constructor is swallowed, which also leaves it null.
		try { this.venueService = json.isNull("venueService")==true?null:new VenueService(json.optJSONObject("venueService")); } catch(Exception e) {}
	}
	
	public Location() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("latitude", latitude); } catch (JSONException e) {}
		try { json.put("longitude", longitude); } catch (JSONException e) {}
		try { json.put("countryCode", countryCode); } catch (JSONException e) {}
		// A null venueService is left out of the output, because put with a null value removes the
		// key; parsing that output again gives null.
		try { json.put("venueService", venueService!=null ? venueService.toJSON() : null); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<Location> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Location n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Location> fromJSONArray(JSONArray input) {
		ArrayList<Location> result = new ArrayList<Location>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Location(json));
		}
		return result;
	}

	public static Location fromJSON(JSONObject input) {
		return new Location(input);
	}
}
