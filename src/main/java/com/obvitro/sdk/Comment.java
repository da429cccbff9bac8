/*
 * Parses a photo comment with its author and mentioned users and writes it back with toJSON.
 * Comments are compared by id, so a list can find one again after the answer is parsed anew.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a photo; updated is in unix seconds. Ids of comments not yet sent start with "TEMP".
 */
public final class Comment implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public String photoId;
	public String message;
	public String extendedMessage;
	public User user;
	public long updated;
	public ArrayList<User> mentionedUsers;

	public Comment(JSONObject json) {
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.photoId = json.isNull("photoId") == true?"":json.optString("photoId", ""); } catch(Exception e) {}
		try { this.message = json.isNull("message") == true?"":json.optString("message", ""); } catch(Exception e) {}
		try { this.extendedMessage = json.isNull("extendedMessage") == true?"":json.optString("extendedMessage", ""); } catch(Exception e) {}
		try { this.user = json.isNull("user")==true?null:new User(json.optJSONObject("user")); } catch(Exception e) {}
		// updated is read as a long: missing, null or non-numeric gives 0, and a numeric string
		// such as "1500" gives 1500.
		try { this.updated = json.optLong("updated", 0); } catch(Exception e) {}
		try { this.mentionedUsers = User.fromJSONArray(json.optJSONArray("mentionedUsers")); } catch(Exception e) {}
	}
	
	public Comment() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("photoId", photoId); } catch (JSONException e) {}
		try { json.put("message", message); } catch (JSONException e) {}
		try { json.put("extendedMessage", extendedMessage); } catch (JSONException e) {}
		try { json.put("user", user!=null ? user.toJSON() : null); } catch (JSONException e) {}
		// updated goes back as a JSON number, so a round trip keeps it.
		try { json.put("updated", updated); } catch (JSONException e) {}
		try { json.put("mentionedUsers", User.toJSONArray(mentionedUsers)); } catch (JSONException e) {}
		return json;
	}

	/** Equal by id, so lists find a model again after it was parsed anew. */
	@Override
	public boolean equals(Object o) {
		// Only the id decides, so a comment parsed again equals the copy already held; a comment
		// with a null id equals nothing, not even itself.
		return o instanceof Comment && id != null && id.equals(((Comment) o).id);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
	
	public static JSONArray toJSONArray(ArrayList<Comment> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Comment n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Comment> fromJSONArray(JSONArray input) {
		ArrayList<Comment> result = new ArrayList<Comment>();
		// Returns a new list, empty for a null or empty array; entries that are not objects are
		// skipped.
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Comment(json));
		}
		return result;
	}

	public static Comment fromJSON(JSONObject input) {
		return new Comment(input);
	}
}
