/*
 * Parses a user profile from JSON, with an optional cover photo, location and market totals parsed
 * by their own classes, and writes it back with toJSON; static helpers handle arrays. Identity is
 * the id: equals and hashCode use only it, so a freshly parsed copy matches one already held in a
 * list or set. thumbUrl(int) goes through Utils, which returns the stored URL when there is one.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the API describes it.
 */
public class User implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public String nickname;
	public String fullname;
	public String description;
	public String thumbUrl;
	public Photo coverPhoto;
	public int totalPhotos;
	public int totalFriends;
	public int totalFollowers;
	public int totalLikedPhotos;
	public int totalLikedAlbums;
	public boolean following;
	public boolean follower;
	public boolean blocked;
	public boolean restricted;
	public String type;
	public Location location;
	public MarketTotals marketTotals;

	public User(JSONObject json) {
		// Text fields become "" when missing or null; only a null json, whose exception is caught,
		// leaves them null.
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.nickname = json.isNull("nickname") == true?"":json.optString("nickname", ""); } catch(Exception e) {}
		try { this.fullname = json.isNull("fullname") == true?"":json.optString("fullname", ""); } catch(Exception e) {}
		try { this.description = json.isNull("description") == true?"":json.optString("description", ""); } catch(Exception e) {}
		try { this.thumbUrl = json.isNull("thumbUrl") == true?"":json.optString("thumbUrl", ""); } catch(Exception e) {}
		// Nested objects are null when their key is missing or JSON null.
		try { this.coverPhoto = json.isNull("coverPhoto")==true?null:new Photo(json.optJSONObject("coverPhoto")); } catch(Exception e) {}
		// Counters default to 0, and the flags below default to false, when their key is absent.
		try { this.totalPhotos = json.optInt("totalPhotos", 0); } catch(Exception e) {}
		try { this.totalFriends = json.optInt("totalFriends", 0); } catch(Exception e) {}
		try { this.totalFollowers = json.optInt("totalFollowers", 0); } catch(Exception e) {}
		try { this.totalLikedPhotos = json.optInt("totalLikedPhotos", 0); } catch(Exception e) {}
		try { this.totalLikedAlbums = json.optInt("totalLikedAlbums", 0); } catch(Exception e) {}
		try { this.following = json.optBoolean("following", false); } catch(Exception e) {}
		try { this.follower = json.optBoolean("follower", false); } catch(Exception e) {}
		try { this.blocked = json.optBoolean("blocked", false); } catch(Exception e) {}
		try { this.restricted = json.optBoolean("restricted", false); } catch(Exception e) {}
		try { this.type = json.isNull("type") == true?"":json.optString("type", ""); } catch(Exception e) {}
		try { this.location = json.isNull("location")==true?null:new Location(json.optJSONObject("location")); } catch(Exception e) {}
		try { this.marketTotals = json.isNull("marketTotals")==true?null:new MarketTotals(json.optJSONObject("marketTotals")); } catch(Exception e) {}
	}
	
	public User() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("nickname", nickname); } catch (JSONException e) {}
		try { json.put("fullname", fullname); } catch (JSONException e) {}
		try { json.put("description", description); } catch (JSONException e) {}
		try { json.put("thumbUrl", thumbUrl); } catch (JSONException e) {}
		// A null nested object is written as null, which removes the key, and it parses back as
		// null.
		try { json.put("coverPhoto", coverPhoto!=null ? coverPhoto.toJSON() : null); } catch (JSONException e) {}
		try { json.put("totalPhotos", totalPhotos); } catch (JSONException e) {}
		try { json.put("totalFriends", totalFriends); } catch (JSONException e) {}
		try { json.put("totalFollowers", totalFollowers); } catch (JSONException e) {}
		try { json.put("totalLikedPhotos", totalLikedPhotos); } catch (JSONException e) {}
		try { json.put("totalLikedAlbums", totalLikedAlbums); } catch (JSONException e) {}
		try { json.put("following", following); } catch (JSONException e) {}
		try { json.put("follower", follower); } catch (JSONException e) {}
		try { json.put("blocked", blocked); } catch (JSONException e) {}
		try { json.put("restricted", restricted); } catch (JSONException e) {}
		try { json.put("type", type); } catch (JSONException e) {}
		try { json.put("location", location!=null ? location.toJSON() : null); } catch (JSONException e) {}
		try { json.put("marketTotals", marketTotals!=null ? marketTotals.toJSON() : null); } catch (JSONException e) {}
		return json;
	}

	/** Equal by id, so lists find a model again after it was parsed anew. */
	@Override
	public boolean equals(Object o) {
		// A null id makes this false for every argument, even for this object itself; users parsed
		// without an id all carry "" and so equal each other.
		return o instanceof User && id != null && id.equals(((User) o).id);
	}

	@Override
	public int hashCode() {
		// Matches equals: objects with the same id share a hash, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	/** The avatar URL (the API gives a full URL); null when the user has none. */
	public String thumbUrl(int side) {
		// Returns thumbUrl when it is non-empty; otherwise Utils falls back to a file name, and
		// since none is passed the result is null, so side has no effect here.
		return Utils.getSquareThumbnail(side, thumbUrl, null);
	}
	
	public static JSONArray toJSONArray(ArrayList<User> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (User n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<User> fromJSONArray(JSONArray input) {
		ArrayList<User> result = new ArrayList<User>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			// Non-object entries are dropped, and a missing or empty array gives an empty list,
			// never null.
			if (json != null) result.add(new User(json));
		}
		return result;
	}

	public static User fromJSON(JSONObject input) {
		return new User(input);
	}
}
