/*
 * Converts a mission between JSON and fields, including a nested header Photo, a list of sample
 * Photos and an Album, each handled by its own class's constructor and toJSON. Identity rests on
 * the id alone: equals and hashCode both use it, so copies parsed from separate responses match in
 * lists and in hash-based collections. The static helpers map arrays element by element through
 * the constructor and toJSON.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo mission; deadline is in unix seconds.
 */
public final class Mission implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public String title;
	public String brief;
	public String terms;
	public String prize;
	public String prizeCaption;
	public String partnerName;
	public long deadline;
	public Photo headerPhoto;
	public ArrayList<Photo> samplePhotos;
	public boolean marketPhotos;
	public Album album;

	public Mission(JSONObject json) {
		// Strings read as "" when absent or null, so a parsed Mission never holds a null id unless
		// json itself was null.
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.title = json.isNull("title") == true?"":json.optString("title", ""); } catch(Exception e) {}
		try { this.brief = json.isNull("brief") == true?"":json.optString("brief", ""); } catch(Exception e) {}
		try { this.terms = json.isNull("terms") == true?"":json.optString("terms", ""); } catch(Exception e) {}
		try { this.prize = json.isNull("prize") == true?"":json.optString("prize", ""); } catch(Exception e) {}
		try { this.prizeCaption = json.isNull("prizeCaption") == true?"":json.optString("prizeCaption", ""); } catch(Exception e) {}
		try { this.partnerName = json.isNull("partnerName") == true?"":json.optString("partnerName", ""); } catch(Exception e) {}
		// deadline falls back to 0 when absent or not numeric.
		try { this.deadline = json.optLong("deadline", 0); } catch(Exception e) {}
		try { this.headerPhoto = json.isNull("headerPhoto")==true?null:new Photo(json.optJSONObject("headerPhoto")); } catch(Exception e) {}
		// samplePhotos is whatever Photo.fromJSONArray returns; that method receives null when the
		// key is absent or not an array.
		try { this.samplePhotos = Photo.fromJSONArray(json.optJSONArray("samplePhotos")); } catch(Exception e) {}
		// Only a JSON boolean or the string "true" or "false" is understood; anything else, the
		// number 1 included, gives false.
		try { this.marketPhotos = json.optBoolean("marketPhotos", false); } catch(Exception e) {}
		try { this.album = json.isNull("album")==true?null:new Album(json.optJSONObject("album")); } catch(Exception e) {}
	}
	
	public Mission() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("title", title); } catch (JSONException e) {}
		try { json.put("brief", brief); } catch (JSONException e) {}
		try { json.put("terms", terms); } catch (JSONException e) {}
		try { json.put("prize", prize); } catch (JSONException e) {}
		try { json.put("prizeCaption", prizeCaption); } catch (JSONException e) {}
		try { json.put("partnerName", partnerName); } catch (JSONException e) {}
		try { json.put("deadline", deadline); } catch (JSONException e) {}
		try { json.put("headerPhoto", headerPhoto!=null ? headerPhoto.toJSON() : null); } catch (JSONException e) {}
		try { json.put("samplePhotos", Photo.toJSONArray(samplePhotos)); } catch (JSONException e) {}
		try { json.put("marketPhotos", marketPhotos); } catch (JSONException e) {}
		try { json.put("album", album!=null ? album.toJSON() : null); } catch (JSONException e) {}
		return json;
	}

	/** Equal by id, so lists find a model again after it was parsed anew. */
	@Override
	public boolean equals(Object o) {
		// Title and every other field are ignored, so two parsed Missions that both lacked an id
		// hold "" and count as equal.
		return o instanceof Mission && id != null && id.equals(((Mission) o).id);
	}

	@Override
	public int hashCode() {
		// Hashes the same id that equals compares, so equal Missions share a hash; a null id
		// hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
	
	public static JSONArray toJSONArray(ArrayList<Mission> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Mission n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Mission> fromJSONArray(JSONArray input) {
		ArrayList<Mission> result = new ArrayList<Mission>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Mission(json));
		}
		return result;
	}

	public static Mission fromJSON(JSONObject input) {
		return new Mission(input);
	}
}
