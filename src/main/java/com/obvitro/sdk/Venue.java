/*
 * Converts a venue suggestion, with its name, service identifiers, category, flags and an optional
 * new coordinate pair, to and from JSON, singly or as arrays. Every field is read in its own try,
 * so one bad value leaves the others parsed.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place a photo is taken at.
 */
public final class Venue implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String name;
	public String serviceId;
	public String venueServiceName;
	public boolean isCity;
	public String categoryName;
	public boolean newLocation;
	public boolean noLocation;
	public double newLat;
	public double newLon;

	public Venue(JSONObject json) {
		// Strings become "" when missing or null; they stay null only when json itself is null.
		try { this.name = json.isNull("name") == true?"":json.optString("name", ""); } catch(Exception e) {}
		try { this.serviceId = json.isNull("serviceId") == true?"":json.optString("serviceId", ""); } catch(Exception e) {}
		try { this.venueServiceName = json.isNull("venueServiceName") == true?"":json.optString("venueServiceName", ""); } catch(Exception e) {}
		// The three flags default to false when their key is absent.
		try { this.isCity = json.optBoolean("isCity", false); } catch(Exception e) {}
		try { this.categoryName = json.isNull("categoryName") == true?"":json.optString("categoryName", ""); } catch(Exception e) {}
		try { this.newLocation = json.optBoolean("newLocation", false); } catch(Exception e) {}
		try { this.noLocation = json.optBoolean("noLocation", false); } catch(Exception e) {}
		// Missing coordinates become NaN, so an absent position is not read as 0,0.
		try { this.newLat = json.optDouble("newLat", Double.NaN); } catch(Exception e) {}
		try { this.newLon = json.optDouble("newLon", Double.NaN); } catch(Exception e) {}
	}
	
	public Venue() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("name", name); } catch (JSONException e) {}
		try { json.put("serviceId", serviceId); } catch (JSONException e) {}
		try { json.put("venueServiceName", venueServiceName); } catch (JSONException e) {}
		try { json.put("isCity", isCity); } catch (JSONException e) {}
		try { json.put("categoryName", categoryName); } catch (JSONException e) {}
		try { json.put("newLocation", newLocation); } catch (JSONException e) {}
		try { json.put("noLocation", noLocation); } catch (JSONException e) {}
		// NaN coordinates are passed as null, which removes the key instead of failing on a
		// non-finite number. Example: newLat NaN and newLon 12.5 write only newLon, and reading
		// that back yields newLat NaN and newLon 12.5.
		try { json.put("newLat", Double.isNaN(newLat) ? null : Double.valueOf(newLat)); } catch (JSONException e) {}
		try { json.put("newLon", Double.isNaN(newLon) ? null : Double.valueOf(newLon)); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<Venue> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Venue n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Venue> fromJSONArray(JSONArray input) {
		ArrayList<Venue> result = new ArrayList<Venue>();
		// A missing or empty array gives an empty list, and entries that are not objects are
		// skipped.
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Venue(json));
		}
		return result;
	}

	public static Venue fromJSON(JSONObject input) {
		return new Venue(input);
	}
}
