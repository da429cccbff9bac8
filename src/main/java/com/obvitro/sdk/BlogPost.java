/*
 * Parses a blog post's title, links, category and file_id from JSON and writes them back with
 * toJSON, with helpers for arrays of posts.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A blog post shown in cards.
 */
public final class BlogPost implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String title;
	public String url;
	public String category;
	public String thumbUrl;
	public String file_id;

	public BlogPost(JSONObject json) {
		// Each field is read in its own try. For a non-null object, a missing or null key becomes
		// "", so no field is left null.
		try { this.title = json.isNull("title") == true?"":json.optString("title", ""); } catch(Exception e) {}
		try { this.url = json.isNull("url") == true?"":json.optString("url", ""); } catch(Exception e) {}
		try { this.category = json.isNull("category") == true?"":json.optString("category", ""); } catch(Exception e) {}
		try { this.thumbUrl = json.isNull("thumbUrl") == true?"":json.optString("thumbUrl", ""); } catch(Exception e) {}
		try { this.file_id = json.isNull("file_id") == true?"":json.optString("file_id", ""); } catch(Exception e) {}
	}
	
	public BlogPost() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// Fields that are null, such as on a post from the empty constructor, are put as null and
		// so left out of the JSON.
		try { json.put("title", title); } catch (JSONException e) {}
		try { json.put("url", url); } catch (JSONException e) {}
		try { json.put("category", category); } catch (JSONException e) {}
		try { json.put("thumbUrl", thumbUrl); } catch (JSONException e) {}
		try { json.put("file_id", file_id); } catch (JSONException e) {}
		return json;
	}
	
	public static JSONArray toJSONArray(ArrayList<BlogPost> input) {
		JSONArray result = new JSONArray();
		// A null list gives an empty array.
		if (input == null) return result;
		for (BlogPost n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<BlogPost> fromJSONArray(JSONArray input) {
		ArrayList<BlogPost> result = new ArrayList<BlogPost>();
		// Returns a new list, empty for a null or empty array; entries that are not objects are
		// skipped.
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new BlogPost(json));
		}
		return result;
	}

	public static BlogPost fromJSON(JSONObject input) {
		return new BlogPost(input);
	}
}
