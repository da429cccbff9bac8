/*
 * Maps one entry of a card between JSON and public fields. Which nested parts (blog post, mission,
 * user, album) are filled depends on the input, and absent ones stay null. Each field is parsed in
 * its own try block, so one bad value leaves the rest intact, and the id is derived last by
 * Utils.cardItemId from the filled item. toJSON mirrors the constructor key for key, and the array
 * helpers map elements through these two.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CardItem implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public String title;
	public String subtitle;
	public String type;
	public BlogPost blogPost;
	public Mission mission;
	public ArrayList<Photo> photos;
	public User user;
	public String lat;
	public String lng;
	public Album album;

	public CardItem(JSONObject json) {
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.title = json.isNull("title") == true?"":json.optString("title", ""); } catch(Exception e) {}
		try { this.subtitle = json.isNull("subtitle") == true?"":json.optString("subtitle", ""); } catch(Exception e) {}
		try { this.type = json.isNull("type") == true?"":json.optString("type", ""); } catch(Exception e) {}
		// A missing or null key leaves the nested object null; a present key builds it through
		// that type's JSON constructor.
		try { this.blogPost = json.isNull("blogPost")==true?null:new BlogPost(json.optJSONObject("blogPost")); } catch(Exception e) {}
		try { this.mission = json.isNull("mission")==true?null:new Mission(json.optJSONObject("mission")); } catch(Exception e) {}
		// photos has no isNull guard, so a missing or non-array value reaches Photo.fromJSONArray
		// as null.
		try { this.photos = Photo.fromJSONArray(json.optJSONArray("photos")); } catch(Exception e) {}
		try { this.user = json.isNull("user")==true?null:new User(json.optJSONObject("user")); } catch(Exception e) {}
		// Coordinates are kept as strings exactly as read, and missing values become empty
		// strings.
		try { this.lat = json.isNull("lat") == true?"":json.optString("lat", ""); } catch(Exception e) {}
		try { this.lng = json.isNull("lng") == true?"":json.optString("lng", ""); } catch(Exception e) {}
		try { this.album = json.isNull("album")==true?null:new Album(json.optJSONObject("album")); } catch(Exception e) {}
		// Runs after all fields are set and replaces whatever id the JSON held with one computed
		// from this item.
		id = Utils.cardItemId(this);
	}
	
	public CardItem() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("title", title); } catch (JSONException e) {}
		try { json.put("subtitle", subtitle); } catch (JSONException e) {}
		try { json.put("type", type); } catch (JSONException e) {}
		// A null nested object is put as null, which org.json treats as removing the key, so
		// absent parts are left out of the output.
		try { json.put("blogPost", blogPost!=null ? blogPost.toJSON() : null); } catch (JSONException e) {}
		try { json.put("mission", mission!=null ? mission.toJSON() : null); } catch (JSONException e) {}
		try { json.put("photos", Photo.toJSONArray(photos)); } catch (JSONException e) {}
		try { json.put("user", user!=null ? user.toJSON() : null); } catch (JSONException e) {}
		try { json.put("lat", lat); } catch (JSONException e) {}
		try { json.put("lng", lng); } catch (JSONException e) {}
		try { json.put("album", album!=null ? album.toJSON() : null); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<CardItem> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (CardItem n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<CardItem> fromJSONArray(JSONArray input) {
		ArrayList<CardItem> result = new ArrayList<CardItem>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			// Non-object elements are skipped, so the result may be shorter than the input.
			if (json != null) result.add(new CardItem(json));
		}
		return result;
	}

	public static CardItem fromJSON(JSONObject input) {
		return new CardItem(input);
	}
}
