/*
 * Groups the account's connected services under fixed keys, one field per provider, parsing each
 * present object with Service or, for instagram, with InstagramService. toJSON writes back only
 * the services that are set. get(int) maps a numeric type id to one of the Service fields.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The social services of the account.
 */
public final class Services implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	/**
	 * Null when its key is absent or JSON null; a key holding a non-object still gives a Service,
	 * with null strings and primary false.
	 */
	public Service facebook;
	public Service twitter;
	public Service tumblr;
	public Service flickr;
	public Service foursquare;
	public Service google;
	public InstagramService instagram;

	public Services(JSONObject json) {
		// Each key is read on its own, so a failure for one provider leaves only that field unset.
		try { this.facebook = json.isNull("facebook")==true?null:new Service(json.optJSONObject("facebook")); } catch(Exception e) {}
		try { this.twitter = json.isNull("twitter")==true?null:new Service(json.optJSONObject("twitter")); } catch(Exception e) {}
		try { this.tumblr = json.isNull("tumblr")==true?null:new Service(json.optJSONObject("tumblr")); } catch(Exception e) {}
		try { this.flickr = json.isNull("flickr")==true?null:new Service(json.optJSONObject("flickr")); } catch(Exception e) {}
		try { this.foursquare = json.isNull("foursquare")==true?null:new Service(json.optJSONObject("foursquare")); } catch(Exception e) {}
		try { this.google = json.isNull("google")==true?null:new Service(json.optJSONObject("google")); } catch(Exception e) {}
		try { this.instagram = json.isNull("instagram")==true?null:new InstagramService(json.optJSONObject("instagram")); } catch(Exception e) {}
	}
	
	public Services() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// A null service is passed to put as null, which leaves its key out of the output.
		try { json.put("facebook", facebook!=null ? facebook.toJSON() : null); } catch (JSONException e) {}
		try { json.put("twitter", twitter!=null ? twitter.toJSON() : null); } catch (JSONException e) {}
		try { json.put("tumblr", tumblr!=null ? tumblr.toJSON() : null); } catch (JSONException e) {}
		try { json.put("flickr", flickr!=null ? flickr.toJSON() : null); } catch (JSONException e) {}
		try { json.put("foursquare", foursquare!=null ? foursquare.toJSON() : null); } catch (JSONException e) {}
		try { json.put("google", google!=null ? google.toJSON() : null); } catch (JSONException e) {}
		try { json.put("instagram", instagram!=null ? instagram.toJSON() : null); } catch (JSONException e) {}
		return json;
	}

	/** The service of a type id: 1 facebook, 2 twitter, 4 tumblr, 5 flickr, 6 foursquare, 7 google. */
	public Service get(int type) {
		// Example: get(2) returns twitter, which may be null; get(3), get(0) and any id outside
		// the six cases fall through to null, and instagram has no id here.
		switch (type) {
			case 1: return facebook;
			case 2: return twitter;
			case 4: return tumblr;
			case 5: return flickr;
			case 6: return foursquare;
			case 7: return google;
		}
		// An unknown id gives the same null as a service that is not set, so a caller can't tell
		// the two apart from the result.
		return null;
	}
	
	public static JSONArray toJSONArray(ArrayList<Services> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Services n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Services> fromJSONArray(JSONArray input) {
		ArrayList<Services> result = new ArrayList<Services>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Services(json));
		}
		return result;
	}

	public static Services fromJSON(JSONObject input) {
		return new Services(input);
	}
}
