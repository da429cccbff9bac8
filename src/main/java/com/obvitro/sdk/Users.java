/*
 * Parses one page of users from JSON and writes it back. The users come from "items" through
 * User.fromJSONArray, and "total" is read separately, so it need not equal the number of items.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of users: {"items": [...], "total": n}.
 */
public final class Users implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public ArrayList<User> items;
	public int total;

	public Users(JSONObject json) {
		// Non-object entries are dropped and a missing array gives an empty list; only a null json
		// leaves items null.
		try { this.items = User.fromJSONArray(json.optJSONArray("items")); } catch(Exception e) {}
		// A missing or non-numeric total is 0.
		try { this.total = json.optInt("total", 0); } catch(Exception e) {}
	}
	
	public Users() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// A null items list is written as an empty array.
		try { json.put("items", User.toJSONArray(items)); } catch (JSONException e) {}
		try { json.put("total", total); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<Users> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Users n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Users> fromJSONArray(JSONArray input) {
		ArrayList<Users> result = new ArrayList<Users>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Users(json));
		}
		return result;
	}

	public static Users fromJSON(JSONObject input) {
		return new Users(input);
	}
}
