/*
 * Models an album parsed from the API, with nested photo, user, location, totals and photos
 * objects built by their own constructors. toJSON writes the same keys so a parsed album can be
 * stored and read back. equals and hashCode compare only ids, so a re-parsed album matches the one
 * already in a list.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An album: a venue, city, country, tag, user album, mission and so on (type).
 */
public class Album implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public String name;
	public String type;
	public String description;
	public Photo coverPhoto;
	public User user;
	public boolean favorited;
	public boolean muted;
	public int totalPhotos;
	public int totalContributors;
	public Location location;
	public MarketTotals marketTotals;
	public String subtitle;
	public Photos photos;

	public Album(JSONObject json) {
		// Every key has its own try, so one bad value does not stop the rest; missing or null
		// strings become "" while missing or null objects stay null.
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.name = json.isNull("name") == true?"":json.optString("name", ""); } catch(Exception e) {}
		try { this.type = json.isNull("type") == true?"":json.optString("type", ""); } catch(Exception e) {}
		try { this.description = json.isNull("description") == true?"":json.optString("description", ""); } catch(Exception e) {}
		try { this.coverPhoto = json.isNull("coverPhoto")==true?null:new Photo(json.optJSONObject("coverPhoto")); } catch(Exception e) {}
		try { this.user = json.isNull("user")==true?null:new User(json.optJSONObject("user")); } catch(Exception e) {}
		try { this.favorited = json.optBoolean("favorited", false); } catch(Exception e) {}
		try { this.muted = json.optBoolean("muted", false); } catch(Exception e) {}
		// Counts default to 0 when missing, null or not numeric.
		try { this.totalPhotos = json.optInt("totalPhotos", 0); } catch(Exception e) {}
		try { this.totalContributors = json.optInt("totalContributors", 0); } catch(Exception e) {}
		try { this.location = json.isNull("location")==true?null:new Location(json.optJSONObject("location")); } catch(Exception e) {}
		try { this.marketTotals = json.isNull("marketTotals")==true?null:new MarketTotals(json.optJSONObject("marketTotals")); } catch(Exception e) {}
		try { this.subtitle = json.isNull("subtitle") == true?"":json.optString("subtitle", ""); } catch(Exception e) {}
		// photos is a nested page parsed by Photos, null when the key is missing or null.
		try { this.photos = json.isNull("photos")==true?null:new Photos(json.optJSONObject("photos")); } catch(Exception e) {}
	}
	
	public Album() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("name", name); } catch (JSONException e) {}
		try { json.put("type", type); } catch (JSONException e) {}
		try { json.put("description", description); } catch (JSONException e) {}
		// A null nested object is put as null, which drops the key; reading it back gives null
		// again, while a null string field comes back as "".
		try { json.put("coverPhoto", coverPhoto!=null ? coverPhoto.toJSON() : null); } catch (JSONException e) {}
		try { json.put("user", user!=null ? user.toJSON() : null); } catch (JSONException e) {}
		try { json.put("favorited", favorited); } catch (JSONException e) {}
		try { json.put("muted", muted); } catch (JSONException e) {}
		try { json.put("totalPhotos", totalPhotos); } catch (JSONException e) {}
		try { json.put("totalContributors", totalContributors); } catch (JSONException e) {}
		try { json.put("location", location!=null ? location.toJSON() : null); } catch (JSONException e) {}
		try { json.put("marketTotals", marketTotals!=null ? marketTotals.toJSON() : null); } catch (JSONException e) {}
		try { json.put("subtitle", subtitle); } catch (JSONException e) {}
		try { json.put("photos", photos!=null ? photos.toJSON() : null); } catch (JSONException e) {}
		return json;
	}

	/** Equal by id, so lists find a model again after it was parsed anew. */
	@Override
	public boolean equals(Object o) {
		// Only id decides. An album with a null id equals nothing, and two parsed albums that both
		// lacked an id share id "" and are equal.
		return o instanceof Album && id != null && id.equals(((Album) o).id);
	}

	@Override
	public int hashCode() {
		// Same id gives the same hash, matching equals; a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
	
	public static JSONArray toJSONArray(ArrayList<Album> input) {
		JSONArray result = new JSONArray();
		// A null list gives an empty array.
		if (input == null) return result;
		for (Album n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Album> fromJSONArray(JSONArray input) {
		ArrayList<Album> result = new ArrayList<Album>();
		// Returns a new list, empty for a null or empty array; non-object entries are skipped.
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Album(json));
		}
		return result;
	}

	public static Album fromJSON(JSONObject input) {
		return new Album(input);
	}
}
