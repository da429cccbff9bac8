/*
 * Parses an onboarding collection's id, name and thumbnail address from JSON and back, with
 * helpers for arrays.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An onboarding collection to subscribe to.
 */
public final class Collection implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public String name;
	public String thumbUrl;

	public Collection(JSONObject json) {
		// A missing or null key becomes "", and a non-string id is turned into its text (7 gives
		// "7").
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.name = json.isNull("name") == true?"":json.optString("name", ""); } catch(Exception e) {}
		try { this.thumbUrl = json.isNull("thumbUrl") == true?"":json.optString("thumbUrl", ""); } catch(Exception e) {}
	}
	
	public Collection() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// A null field, as on one from the empty constructor, is put as null and thus left out.
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("name", name); } catch (JSONException e) {}
		try { json.put("thumbUrl", thumbUrl); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<Collection> input) {
		JSONArray result = new JSONArray();
		// A null list gives an empty array.
		if (input == null) return result;
		for (Collection n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Collection> fromJSONArray(JSONArray input) {
		ArrayList<Collection> result = new ArrayList<Collection>();
		// Returns a new list, empty for a null or empty array; non-object entries are skipped.
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Collection(json));
		}
		return result;
	}

	public static Collection fromJSON(JSONObject input) {
		return new Collection(input);
	}
}
