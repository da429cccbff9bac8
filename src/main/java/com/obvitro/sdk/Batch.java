/*
 * Maps one batch of cards between a JSON object and public fields, and adds helpers for JSON
 * arrays. The JSON constructor reads each field in its own try block, so a failure leaves only
 * that field at its default. It calls Utils.calculateBatchIds only after every field, cards
 * included, has been read.
 */
package com.obvitro.sdk;

import com.obvitro.mjolnir.DateParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Batch implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public long generated;
	public String title;
	public Cards cards;

	public Batch(JSONObject json) {
		// isNull is true both for a missing key and for an explicit JSON null, so either one gives
		// an empty string.
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.title = json.isNull("title") == true?"":json.optString("title", ""); } catch(Exception e) {}
		// If the date is absent or DateParser throws, generated stays 0.
		try { this.generated = DateParser.toMilliseconds("com.obvitro.sdk", json.optString("generated", "")); } catch(Exception e) {}
		try { this.cards = json.isNull("cards")==true?null:new Cards(json.optJSONObject("cards")); } catch(Exception e) {}
		Utils.calculateBatchIds(this);
	}
	
	public Batch() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("title", title); } catch (JSONException e) {}
		try { json.put("generated", generated); } catch (JSONException e) {}
		// org.json drops a key whose value is null, so a batch without cards is written with no
		// cards key.
		try { json.put("cards", cards!=null ? cards.toJSON() : null); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<Batch> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Batch n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Batch> fromJSONArray(JSONArray input) {
		ArrayList<Batch> result = new ArrayList<Batch>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			// Elements that are not objects are skipped, so the result may be shorter than the
			// input.
			if (json != null) result.add(new Batch(json));
		}
		return result;
	}

	public static Batch fromJSON(JSONObject input) {
		return new Batch(input);
	}
}
