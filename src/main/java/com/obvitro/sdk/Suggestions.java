/*
 * Maps a place-suggestion JSON object to an optional city album, a venue list and the query it
 * answers, and maps it back with toJSON; the static helpers do the same for arrays. Each field is
 * read in its own try, so a malformed field leaves only that field at its default, and a null json
 * leaves all three null.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places near a location, for the venue picker.
 */
public final class Suggestions implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public Album city;
	public ArrayList<Venue> venues;
	public SuggestionsQuery query;

	public Suggestions(JSONObject json) {
		// isNull is true for a missing key as well as for a JSON null, so both give a null city.
		try { this.city = json.isNull("city")==true?null:new Album(json.optJSONObject("city")); } catch(Exception e) {}
		// Venue.fromJSONArray returns an empty list for a missing array, so instances parsed from
		// JSON have non-null venues.
		try { this.venues = Venue.fromJSONArray(json.optJSONArray("venues")); } catch(Exception e) {}
		try { this.query = json.isNull("query")==true?null:new SuggestionsQuery(json.optJSONObject("query")); } catch(Exception e) {}
	}
	
	public Suggestions() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("city", city!=null ? city.toJSON() : null); } catch (JSONException e) {}
		try { json.put("venues", Venue.toJSONArray(venues)); } catch (JSONException e) {}
		try { json.put("query", query!=null ? query.toJSON() : null); } catch (JSONException e) {}
		return json;
	}

	/**
	 * Null and empty venues both count as none.
	 */
	public boolean hasAnyVenues() {
		return venues != null && !venues.isEmpty();
	}
	
	public static JSONArray toJSONArray(ArrayList<Suggestions> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Suggestions n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Suggestions> fromJSONArray(JSONArray input) {
		ArrayList<Suggestions> result = new ArrayList<Suggestions>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Suggestions(json));
		}
		return result;
	}

	public static Suggestions fromJSON(JSONObject input) {
		return new Suggestions(input);
	}
}
