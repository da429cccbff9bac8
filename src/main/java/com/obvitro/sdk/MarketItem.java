/*
 * Converts a market item between JSON and fields, nesting a Photo that is handled by Photo's own
 * constructor and toJSON; the array helpers reuse the single-item mapping for each element.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo release offered in the market.
 */
public final class MarketItem implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public String title;
	public String status;
	public Photo photo;

	/**
	 * Each field has its own try, so one bad value leaves only that field unset; if json itself is
	 * null, every read throws and all four fields stay null.
	 */
	public MarketItem(JSONObject json) {
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.title = json.isNull("title") == true?"":json.optString("title", ""); } catch(Exception e) {}
		try { this.status = json.isNull("status") == true?"":json.optString("status", ""); } catch(Exception e) {}
		try { this.photo = json.isNull("photo")==true?null:new Photo(json.optJSONObject("photo")); } catch(Exception e) {}
	}
	
	public MarketItem() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// put with a null String removes the key, so an item built with the empty constructor and
		// never filled in serialises to {}.
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("title", title); } catch (JSONException e) {}
		try { json.put("status", status); } catch (JSONException e) {}
		try { json.put("photo", photo!=null ? photo.toJSON() : null); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<MarketItem> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (MarketItem n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<MarketItem> fromJSONArray(JSONArray input) {
		ArrayList<MarketItem> result = new ArrayList<MarketItem>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			// Entries that are not objects are skipped, so the array [{}, "x"] yields one item
			// with empty strings and no photo.
			if (json != null) result.add(new MarketItem(json));
		}
		return result;
	}

	public static MarketItem fromJSON(JSONObject input) {
		return new MarketItem(input);
	}
}
