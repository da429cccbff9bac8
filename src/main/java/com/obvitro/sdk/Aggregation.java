/*
 * Parses one grouping of users and photos from a news item and writes it back with toJSON; the
 * static helpers map JSON arrays to lists and back.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users and photos a news item groups.
 */
public final class Aggregation implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String type;
	public int total;
	public ArrayList<User> users;
	public ArrayList<Photo> photos;

	public Aggregation(JSONObject json) {
		try { this.type = json.isNull("type") == true?"":json.optString("type", ""); } catch(Exception e) {}
		// optInt turns a numeric string into a number ("12" gives 12) and gives 0 for a missing or
		// non-numeric total.
		try { this.total = json.optInt("total", 0); } catch(Exception e) {}
		try { this.users = User.fromJSONArray(json.optJSONArray("users")); } catch(Exception e) {}
		try { this.photos = Photo.fromJSONArray(json.optJSONArray("photos")); } catch(Exception e) {}
	}
	
	public Aggregation() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("type", type); } catch (JSONException e) {}
		try { json.put("total", total); } catch (JSONException e) {}
		try { json.put("users", User.toJSONArray(users)); } catch (JSONException e) {}
		try { json.put("photos", Photo.toJSONArray(photos)); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<Aggregation> input) {
		JSONArray result = new JSONArray();
		// A null list gives an empty array, not null.
		if (input == null) return result;
		for (Aggregation n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Aggregation> fromJSONArray(JSONArray input) {
		ArrayList<Aggregation> result = new ArrayList<Aggregation>();
		// Always returns a new list, empty for a null or empty array; entries that are not objects
		// are skipped, so [{...}, 3] gives one item.
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Aggregation(json));
		}
		return result;
	}

	public static Aggregation fromJSON(JSONObject input) {
		return new Aggregation(input);
	}
}
