/*
 * Maps one page of comments between a JSON object and Java fields: the constructor reads, toJSON
 * writes, and the static pair converts lists of pages to and from JSON arrays, handing each
 * comment's conversion to Comment.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of comments: {"items": [...], "total": n}.
 */
public final class Comments implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public ArrayList<Comment> items;
	public int total;

	/**
	 * Each field is read in its own try, so one failure leaves only that field at its default; a
	 * null json throws inside both tries and leaves items null and total 0.
	 */
	public Comments(JSONObject json) {
		try { this.items = Comment.fromJSONArray(json.optJSONArray("items")); } catch(Exception e) {}
		try { this.total = json.optInt("total", 0); } catch(Exception e) {}
	}
	
	public Comments() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("items", Comment.toJSONArray(items)); } catch (JSONException e) {}
		try { json.put("total", total); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<Comments> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Comments n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Comments> fromJSONArray(JSONArray input) {
		ArrayList<Comments> result = new ArrayList<Comments>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			// Array entries that are not objects are skipped, so [{...}, 3] gives a list of one
			// page.
			if (json != null) result.add(new Comments(json));
		}
		return result;
	}

	public static Comments fromJSON(JSONObject input) {
		return new Comments(input);
	}
}
