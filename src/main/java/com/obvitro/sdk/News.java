/*
 * Converts a news entry between JSON and fields. Its nested user, photo, album, mission, comment
 * and aggregation are each handed to that class's constructor and toJSON, so parsing one News can
 * descend through Mission into Photo and Album. A nested object absent from the JSON stays null
 * and is left out again when serialised. hasAggregation reads the parsed aggregation, and the
 * static helpers apply the mapping across arrays.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news item; updated is in unix seconds. aggregation groups several likes or follows.
 */
public final class News implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public String newsType;
	public String itemType;
	public String title;
	public String body;
	public String url;
	public boolean seen;
	public long updated;
	public User user;
	public Photo photo;
	public Album album;
	public Mission mission;
	public Comment comment;
	public Aggregation aggregation;

	public News(JSONObject json) {
		// Each line has its own try, so a field that fails to parse stays at its default while the
		// rest are still read; a null json leaves every field unset.
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.newsType = json.isNull("newsType") == true?"":json.optString("newsType", ""); } catch(Exception e) {}
		try { this.itemType = json.isNull("itemType") == true?"":json.optString("itemType", ""); } catch(Exception e) {}
		try { this.title = json.isNull("title") == true?"":json.optString("title", ""); } catch(Exception e) {}
		try { this.body = json.isNull("body") == true?"":json.optString("body", ""); } catch(Exception e) {}
		try { this.url = json.isNull("url") == true?"":json.optString("url", ""); } catch(Exception e) {}
		// seen accepts a JSON boolean or the string "true" or "false"; anything else reads as
		// false.
		try { this.seen = json.optBoolean("seen", false); } catch(Exception e) {}
		// updated falls back to 0 when absent or not numeric.
		try { this.updated = json.optLong("updated", 0); } catch(Exception e) {}
		// A nested object stays null when its key is absent or JSON null; a present value that is
		// not an object reaches the constructor as null from optJSONObject.
		try { this.user = json.isNull("user")==true?null:new User(json.optJSONObject("user")); } catch(Exception e) {}
		try { this.photo = json.isNull("photo")==true?null:new Photo(json.optJSONObject("photo")); } catch(Exception e) {}
		try { this.album = json.isNull("album")==true?null:new Album(json.optJSONObject("album")); } catch(Exception e) {}
		try { this.mission = json.isNull("mission")==true?null:new Mission(json.optJSONObject("mission")); } catch(Exception e) {}
		try { this.comment = json.isNull("comment")==true?null:new Comment(json.optJSONObject("comment")); } catch(Exception e) {}
		try { this.aggregation = json.isNull("aggregation")==true?null:new Aggregation(json.optJSONObject("aggregation")); } catch(Exception e) {}
	}
	
	public News() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("newsType", newsType); } catch (JSONException e) {}
		try { json.put("itemType", itemType); } catch (JSONException e) {}
		try { json.put("title", title); } catch (JSONException e) {}
		try { json.put("body", body); } catch (JSONException e) {}
		try { json.put("url", url); } catch (JSONException e) {}
		try { json.put("seen", seen); } catch (JSONException e) {}
		try { json.put("updated", updated); } catch (JSONException e) {}
		// put removes a key whose value is null, so unset nested objects and null strings vanish
		// from the output instead of appearing as null.
		try { json.put("user", user!=null ? user.toJSON() : null); } catch (JSONException e) {}
		try { json.put("photo", photo!=null ? photo.toJSON() : null); } catch (JSONException e) {}
		try { json.put("album", album!=null ? album.toJSON() : null); } catch (JSONException e) {}
		try { json.put("mission", mission!=null ? mission.toJSON() : null); } catch (JSONException e) {}
		try { json.put("comment", comment!=null ? comment.toJSON() : null); } catch (JSONException e) {}
		try { json.put("aggregation", aggregation!=null ? aggregation.toJSON() : null); } catch (JSONException e) {}
		return json;
	}

	public boolean hasAggregation() {
		// Needs both a parsed aggregation and a positive total: an aggregation with total 0 counts
		// as none, and so does one that failed to parse and was left null.
		return aggregation != null && aggregation.total > 0;
	}
	
	public static JSONArray toJSONArray(ArrayList<News> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (News n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<News> fromJSONArray(JSONArray input) {
		ArrayList<News> result = new ArrayList<News>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new News(json));
		}
		return result;
	}

	public static News fromJSON(JSONObject input) {
		return new News(input);
	}
}
