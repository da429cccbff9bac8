/*
 * Describes one connected social service account (status, id, nickname, token, primary flag and
 * managed pages) and converts it to and from JSON using the field names as keys. FacebookPage
 * handles the managedPages array in both directions.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A connected social service; status is "active" when connected.
 */
public final class Service implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String status;
	public String id;
	public String nickname;
	public String access_token;
	public boolean primary;
	public ArrayList<FacebookPage> managedPages;

	/**
	 * When json is null every try fails, leaving null strings, false and null pages; Services hits
	 * this case when a provider key holds a value that isn't an object.
	 */
	public Service(JSONObject json) {
		// Each string field maps an absent or JSON-null key to "", so a Service parsed from a JSON
		// object has no null strings.
		try { this.status = json.isNull("status") == true?"":json.optString("status", ""); } catch(Exception e) {}
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.nickname = json.isNull("nickname") == true?"":json.optString("nickname", ""); } catch(Exception e) {}
		try { this.access_token = json.isNull("access_token") == true?"":json.optString("access_token", ""); } catch(Exception e) {}
		try { this.primary = json.optBoolean("primary", false); } catch(Exception e) {}
		// A failure inside FacebookPage leaves only managedPages null and doesn't undo the fields
		// already read.
		try { this.managedPages = FacebookPage.fromJSONArray(json.optJSONArray("managedPages")); } catch(Exception e) {}
	}
	
	public Service() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("status", status); } catch (JSONException e) {}
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("nickname", nickname); } catch (JSONException e) {}
		try { json.put("access_token", access_token); } catch (JSONException e) {}
		try { json.put("primary", primary); } catch (JSONException e) {}
		try { json.put("managedPages", FacebookPage.toJSONArray(managedPages)); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<Service> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Service n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Service> fromJSONArray(JSONArray input) {
		ArrayList<Service> result = new ArrayList<Service>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Service(json));
		}
		return result;
	}

	public static Service fromJSON(JSONObject input) {
		return new Service(input);
	}
}
