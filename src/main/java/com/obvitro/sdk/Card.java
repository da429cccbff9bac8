/*
 * Maps one card, a typed list of CardItem entries with a creation time, between JSON and public
 * fields, and adds array helpers. The JSON constructor parses every field in its own try block and
 * then replaces the id with a random value. The id that toJSON writes therefore comes from that
 * random value rather than from the input.
 */
package com.obvitro.sdk;

import com.obvitro.mjolnir.DateParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Card implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	/**
	 * Known values for type; the constructor stores any string it finds without checking it
	 * against these.
	 */
	public static final String TYPE_FEATURED_USER = "featuredUser";
	public static final String TYPE_FEATURED_CITY = "featuredCity";
	public static final String TYPE_FEATURED_ALBUM = "featuredAlbum";
	public static final String TYPE_MISSION = "mission";
	public static final String TYPE_BLOG_POST = "blogPost";
	public static final String TYPE_POPULAR = "popular";
	public static final String TYPE_AROUND_YOU = "aroundYou";

	public String id;
	public ArrayList<CardItem> items;
	public long created_at;
	public String type;

	public Card(JSONObject json) {
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		// A missing items array reaches CardItem.fromJSONArray as null and yields an empty list.
		try { this.items = CardItem.fromJSONArray(json.optJSONArray("items")); } catch(Exception e) {}
		// If the date is absent or DateParser throws, created_at stays 0.
		try { this.created_at = DateParser.toMilliseconds("com.obvitro.sdk", json.optString("created_at", "")); } catch(Exception e) {}
		try { this.type = json.isNull("type") == true?"":json.optString("type", ""); } catch(Exception e) {}
		// The parsed id is overwritten with the decimal string of a random UUID's high 64 bits, so
		// parsing the same JSON twice gives two different ids.
		id = String.valueOf(UUID.randomUUID().getMostSignificantBits());
	}
	
	public Card() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("id", id); } catch (JSONException e) {}
		// A null items list is written as an empty array.
		try { json.put("items", CardItem.toJSONArray(items)); } catch (JSONException e) {}
		try { json.put("created_at", created_at); } catch (JSONException e) {}
		try { json.put("type", type); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<Card> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Card n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Card> fromJSONArray(JSONArray input) {
		ArrayList<Card> result = new ArrayList<Card>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			// Elements that are not objects are skipped.
			if (json != null) result.add(new Card(json));
		}
		return result;
	}

	public static Card fromJSON(JSONObject input) {
		return new Card(input);
	}
}
