/*
 * Converts one photo's upload draft to and from JSON. Text fields read from JSON differ in their
 * empty value: the two file names and the description become "" when missing or null, while cc,
 * city, the venue fields, noLocation and market stay null. The people and services lists start
 * empty and are rebuilt by strings() on parsing, so neither constructor leaves them null.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The upload draft of one photo: its files and the form fields it is sent with (people are
 * handles, services are names; noLocation and market are "1" or "0").
 */
public final class UploadSpec implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;

	public String filteredFilename;
	public String originalFilename;
	public String description;
	public String cc;
	public String city;
	public String venueId;
	public String venueServiceName;
	public ArrayList<String> people = new ArrayList<String>();
	public ArrayList<String> services = new ArrayList<String>();
	public String noLocation;
	public String market;
	public OpenEdit openEdit;

	public UploadSpec(JSONObject json) {
		try { this.filteredFilename = json.isNull("filteredFilename") == true?"":json.optString("filteredFilename", ""); } catch(Exception e) {}
		try { this.originalFilename = json.isNull("originalFilename") == true?"":json.optString("originalFilename", ""); } catch(Exception e) {}
		try { this.description = json.isNull("description") == true?"":json.optString("description", ""); } catch(Exception e) {}
		try { this.cc = json.isNull("cc") == true?null:json.optString("cc", null); } catch(Exception e) {}
		try { this.city = json.isNull("city") == true?null:json.optString("city", null); } catch(Exception e) {}
		try { this.venueId = json.isNull("venueId") == true?null:json.optString("venueId", null); } catch(Exception e) {}
		try { this.venueServiceName = json.isNull("venueServiceName") == true?null:json.optString("venueServiceName", null); } catch(Exception e) {}
		try { this.people = strings(json.optJSONArray("people")); } catch(Exception e) {}
		try { this.services = strings(json.optJSONArray("services")); } catch(Exception e) {}
		try { this.noLocation = json.isNull("noLocation") == true?null:json.optString("noLocation", null); } catch(Exception e) {}
		try { this.market = json.isNull("market") == true?null:json.optString("market", null); } catch(Exception e) {}
		// A missing or null openEdit leaves the field null, and so does any exception from parsing
		// the nested object.
		try { this.openEdit = json.isNull("openEdit")==true?null:new OpenEdit(json.optJSONObject("openEdit")); } catch(Exception e) {}
	}

	public UploadSpec() {
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// A null field makes put remove the key; on reading, a missing file name or description
		// comes back as "", while the other text fields come back null.
		try { json.put("filteredFilename", filteredFilename); } catch (JSONException e) {}
		try { json.put("originalFilename", originalFilename); } catch (JSONException e) {}
		try { json.put("description", description); } catch (JSONException e) {}
		try { json.put("cc", cc); } catch (JSONException e) {}
		try { json.put("city", city); } catch (JSONException e) {}
		try { json.put("venueId", venueId); } catch (JSONException e) {}
		try { json.put("venueServiceName", venueServiceName); } catch (JSONException e) {}
		// Each list is copied into a new JSONArray, and the broader catch covers a failure of that
		// copy as well as of put.
		try { json.put("people", new JSONArray(people)); } catch (Exception e) {}
		try { json.put("services", new JSONArray(services)); } catch (Exception e) {}
		try { json.put("noLocation", noLocation); } catch (JSONException e) {}
		try { json.put("market", market); } catch (JSONException e) {}
		try { json.put("openEdit", openEdit!=null ? openEdit.toJSON() : null); } catch (JSONException e) {}
		return json;
	}

	/**
	 * Skips null elements and turns the others into strings with optString, so a number 5 becomes
	 * "5"; a missing array gives an empty list.
	 */
	private static ArrayList<String> strings(JSONArray array) {
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (!array.isNull(i)) result.add(array.optString(i));
		}
		return result;
	}
}
