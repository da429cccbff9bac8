/*
 * Maps a photo record from JSON into public fields, building User, Users, Comments, People, Albums
 * and OpenEdit objects for its nested objects, and toJSON writes the same keys back. After every
 * field is read, the JSON constructor derives the description's links, mentions and tags through
 * Linkify. Identity is the id alone, so equals and hashCode let a freshly parsed copy stand in for
 * an older one in a list. The static helpers convert lists of photos to and from JSON arrays.
 */
package com.obvitro.sdk;

import com.obvitro.chips.Linkify;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo; updated is in unix seconds.
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public String file_id;
	public String filename;
	public long width;
	public long height;
	public String thumbUrl;
	public String photoUrl;
	public String description;
	public long updated;
	public User user;
	public boolean liked;
	public int totalLikes;
	public Users likers;
	public int totalComments;
	public Comments comments;
	public People people;
	public Albums albums;
	public boolean blacklisted;
	public boolean submittedToMarket;
	public OpenEdit openEdit;

	public Photo(JSONObject json) {
		// Each field has its own try, so one bad value leaves only that field at its default and
		// the rest still load.
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.file_id = json.isNull("file_id") == true?"":json.optString("file_id", ""); } catch(Exception e) {}
		try { this.filename = json.isNull("filename") == true?"":json.optString("filename", ""); } catch(Exception e) {}
		// width and height fall back to 0 when the key is missing or can't be read as a number.
		try { this.width = json.optLong("width", 0); } catch(Exception e) {}
		try { this.height = json.optLong("height", 0); } catch(Exception e) {}
		try { this.thumbUrl = json.isNull("thumbUrl") == true?"":json.optString("thumbUrl", ""); } catch(Exception e) {}
		try { this.photoUrl = json.isNull("photoUrl") == true?"":json.optString("photoUrl", ""); } catch(Exception e) {}
		try { this.description = json.isNull("description") == true?"":json.optString("description", ""); } catch(Exception e) {}
		try { this.updated = json.optLong("updated", 0); } catch(Exception e) {}
		// isNull is true for both an absent key and JSON null, and either gives null; a present
		// value that isn't an object reaches the nested constructor as null.
		try { this.user = json.isNull("user")==true?null:new User(json.optJSONObject("user")); } catch(Exception e) {}
		try { this.liked = json.optBoolean("liked", false); } catch(Exception e) {}
		try { this.totalLikes = json.optInt("totalLikes", 0); } catch(Exception e) {}
		try { this.likers = json.isNull("likers")==true?null:new Users(json.optJSONObject("likers")); } catch(Exception e) {}
		try { this.totalComments = json.optInt("totalComments", 0); } catch(Exception e) {}
		try { this.comments = json.isNull("comments")==true?null:new Comments(json.optJSONObject("comments")); } catch(Exception e) {}
		// In that case this builds a People whose items stay null, because its constructor
		// swallows the NullPointerException.
		try { this.people = json.isNull("people")==true?null:new People(json.optJSONObject("people")); } catch(Exception e) {}
		try { this.albums = json.isNull("albums")==true?null:new Albums(json.optJSONObject("albums")); } catch(Exception e) {}
		try { this.blacklisted = json.optBoolean("blacklisted", false); } catch(Exception e) {}
		try { this.submittedToMarket = json.optBoolean("submittedToMarket", false); } catch(Exception e) {}
		try { this.openEdit = json.isNull("openEdit")==true?null:new OpenEdit(json.optJSONObject("openEdit")); } catch(Exception e) {}
		// Runs outside any try and after description is set, because it reads description; it
		// replaces the empty list from the field initializer.
		entities = Linkify.computeEntities(description);
	}
	
	public Photo() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("file_id", file_id); } catch (JSONException e) {}
		try { json.put("filename", filename); } catch (JSONException e) {}
		try { json.put("width", width); } catch (JSONException e) {}
		try { json.put("height", height); } catch (JSONException e) {}
		try { json.put("thumbUrl", thumbUrl); } catch (JSONException e) {}
		try { json.put("photoUrl", photoUrl); } catch (JSONException e) {}
		try { json.put("description", description); } catch (JSONException e) {}
		try { json.put("updated", updated); } catch (JSONException e) {}
		// A null sub-object is passed to put as null, which leaves the key out, and parsing that
		// output sets the field back to null.
		try { json.put("user", user!=null ? user.toJSON() : null); } catch (JSONException e) {}
		try { json.put("liked", liked); } catch (JSONException e) {}
		try { json.put("totalLikes", totalLikes); } catch (JSONException e) {}
		try { json.put("likers", likers!=null ? likers.toJSON() : null); } catch (JSONException e) {}
		try { json.put("totalComments", totalComments); } catch (JSONException e) {}
		try { json.put("comments", comments!=null ? comments.toJSON() : null); } catch (JSONException e) {}
		try { json.put("people", people!=null ? people.toJSON() : null); } catch (JSONException e) {}
		try { json.put("albums", albums!=null ? albums.toJSON() : null); } catch (JSONException e) {}
		try { json.put("blacklisted", blacklisted); } catch (JSONException e) {}
		try { json.put("submittedToMarket", submittedToMarket); } catch (JSONException e) {}
		try { json.put("openEdit", openEdit!=null ? openEdit.toJSON() : null); } catch (JSONException e) {}
		return json;
	}

	/** Equal by id, so lists find a model again after it was parsed anew. */
	@Override
	public boolean equals(Object o) {
		// Example: two photos with id "p1" are equal whatever their other fields hold; with a null
		// id, equals is false for every argument and hashCode is 0.
		return o instanceof Photo && id != null && id.equals(((Photo) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	/** Local only: the description with its mentions and tags marked, made when shown. */
	public transient CharSequence entityfiedDescription;
	/** Local only: the links, mentions and tags of the description. */
	public ArrayList<Linkify.Entity> entities = new ArrayList<Linkify.Entity>();
	
	public static JSONArray toJSONArray(ArrayList<Photo> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Photo n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Photo> fromJSONArray(JSONArray input) {
		ArrayList<Photo> result = new ArrayList<Photo>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			// Entries that aren't JSON objects are skipped, so [{"id":"a"}, "x"] yields one photo.
			if (json != null) result.add(new Photo(json));
		}
		return result;
	}

	public static Photo fromJSON(JSONObject input) {
		return new Photo(input);
	}
}
