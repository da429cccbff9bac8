/*
 * Holds the account's settings as 33 boolean flags, each under a JSON key equal to its field name,
 * and copies them one by one between a JSON object and these fields. Parsing sets any flag whose
 * key is missing or can't be read as a boolean to false, and toJSON writes every flag, so parsing
 * toJSON's output restores the same values. The static helpers apply this mapping across arrays.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's flags: notifications, content, facebook sharing and A/B switches.
 */
public final class Settings implements Serializable {

	/**
	 * A fixed value keeps Java serialization from using a computed class hash, so with fields
	 * added later, older streams still read and the new flags come back false.
	 */
	private static final long serialVersionUID = -2800020519567815353L;
	
	/**
	 * The ten push_ flags pair up by suffix with email_ flags; email_weekly_newsletter and
	 * email_newsletter have no push_ counterpart.
	 */
	public boolean push_photo_like;
	public boolean push_photo_comment;
	public boolean push_user_follower;
	public boolean push_user_joined;
	public boolean push_album_contributor;
	public boolean push_photo_comment_mention;
	public boolean push_album_invite;
	public boolean push_photo_tagged_person;
	public boolean push_market;
	public boolean push_community_updates;
	/**
	 * The twelve email_ flags keep the push_ order with the two newsletter flags slotted in, so
	 * match the pairs by name and not by position.
	 */
	public boolean email_photo_like;
	public boolean email_photo_comment;
	public boolean email_user_follower;
	public boolean email_user_joined;
	public boolean email_album_contributor;
	public boolean email_photo_comment_mention;
	public boolean email_weekly_newsletter;
	public boolean email_album_invite;
	public boolean email_newsletter;
	public boolean email_photo_tagged_person;
	public boolean email_market;
	public boolean email_community_updates;
	/**
	 * Stored and copied like every other flag; this class does no filtering based on it.
	 */
	public boolean show_nsfw_content;
	/**
	 * The five facebook_ flags are written even when false, so the output always carries an
	 * explicit value for each.
	 */
	public boolean facebook_timeline_popup;
	public boolean facebook_photolike;
	public boolean facebook_photocomment;
	public boolean facebook_userfollow;
	public boolean facebook_albumfavorite;
	public boolean account_market_seller;
	public boolean onboarding_collections;
	public boolean filters_unlocked;
	public boolean ab_skip_upload;
	public boolean ab_show_friends;

	/**
	 * Each flag has its own try, so an exception on one key doesn't affect the others; with a null
	 * json every flag stays false, the same as with the no-arg constructor.
	 */
	public Settings(JSONObject json) {
		// optBoolean also accepts the strings "true" and "false" in any case, so
		// {"push_photo_like":"TRUE"} sets this flag; any other value, or no key, gives false.
		try { this.push_photo_like = json.optBoolean("push_photo_like", false); } catch(Exception e) {}
		try { this.push_photo_comment = json.optBoolean("push_photo_comment", false); } catch(Exception e) {}
		try { this.push_user_follower = json.optBoolean("push_user_follower", false); } catch(Exception e) {}
		try { this.push_user_joined = json.optBoolean("push_user_joined", false); } catch(Exception e) {}
		try { this.push_album_contributor = json.optBoolean("push_album_contributor", false); } catch(Exception e) {}
		try { this.push_photo_comment_mention = json.optBoolean("push_photo_comment_mention", false); } catch(Exception e) {}
		try { this.push_album_invite = json.optBoolean("push_album_invite", false); } catch(Exception e) {}
		try { this.push_photo_tagged_person = json.optBoolean("push_photo_tagged_person", false); } catch(Exception e) {}
		try { this.push_market = json.optBoolean("push_market", false); } catch(Exception e) {}
		try { this.push_community_updates = json.optBoolean("push_community_updates", false); } catch(Exception e) {}
		try { this.email_photo_like = json.optBoolean("email_photo_like", false); } catch(Exception e) {}
		try { this.email_photo_comment = json.optBoolean("email_photo_comment", false); } catch(Exception e) {}
		try { this.email_user_follower = json.optBoolean("email_user_follower", false); } catch(Exception e) {}
		try { this.email_user_joined = json.optBoolean("email_user_joined", false); } catch(Exception e) {}
		try { this.email_album_contributor = json.optBoolean("email_album_contributor", false); } catch(Exception e) {}
		try { this.email_photo_comment_mention = json.optBoolean("email_photo_comment_mention", false); } catch(Exception e) {}
		try { this.email_weekly_newsletter = json.optBoolean("email_weekly_newsletter", false); } catch(Exception e) {}
		try { this.email_album_invite = json.optBoolean("email_album_invite", false); } catch(Exception e) {}
		try { this.email_newsletter = json.optBoolean("email_newsletter", false); } catch(Exception e) {}
		try { this.email_photo_tagged_person = json.optBoolean("email_photo_tagged_person", false); } catch(Exception e) {}
		try { this.email_market = json.optBoolean("email_market", false); } catch(Exception e) {}
		try { this.email_community_updates = json.optBoolean("email_community_updates", false); } catch(Exception e) {}
		try { this.show_nsfw_content = json.optBoolean("show_nsfw_content", false); } catch(Exception e) {}
		try { this.facebook_timeline_popup = json.optBoolean("facebook_timeline_popup", false); } catch(Exception e) {}
		try { this.facebook_photolike = json.optBoolean("facebook_photolike", false); } catch(Exception e) {}
		try { this.facebook_photocomment = json.optBoolean("facebook_photocomment", false); } catch(Exception e) {}
		try { this.facebook_userfollow = json.optBoolean("facebook_userfollow", false); } catch(Exception e) {}
		try { this.facebook_albumfavorite = json.optBoolean("facebook_albumfavorite", false); } catch(Exception e) {}
		try { this.account_market_seller = json.optBoolean("account_market_seller", false); } catch(Exception e) {}
		try { this.onboarding_collections = json.optBoolean("onboarding_collections", false); } catch(Exception e) {}
		try { this.filters_unlocked = json.optBoolean("filters_unlocked", false); } catch(Exception e) {}
		try { this.ab_skip_upload = json.optBoolean("ab_skip_upload", false); } catch(Exception e) {}
		// Keep this list in step with the fields and with toJSON: a flag added in only one of
		// these places is lost on a round trip.
		try { this.ab_show_friends = json.optBoolean("ab_show_friends", false); } catch(Exception e) {}
	}
	
	/**
	 * Leaves every flag false, which matches parsing {}.
	 */
	public Settings() {
	}
	
	/**
	 * Builds a new object on each call, so changing the result doesn't touch these fields.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// Primitive values are never null, so unlike the string fields of the other models none of
		// these keys is ever left out.
		try { json.put("push_photo_like", push_photo_like); } catch (JSONException e) {}
		try { json.put("push_photo_comment", push_photo_comment); } catch (JSONException e) {}
		try { json.put("push_user_follower", push_user_follower); } catch (JSONException e) {}
		try { json.put("push_user_joined", push_user_joined); } catch (JSONException e) {}
		try { json.put("push_album_contributor", push_album_contributor); } catch (JSONException e) {}
		try { json.put("push_photo_comment_mention", push_photo_comment_mention); } catch (JSONException e) {}
		try { json.put("push_album_invite", push_album_invite); } catch (JSONException e) {}
		try { json.put("push_photo_tagged_person", push_photo_tagged_person); } catch (JSONException e) {}
		try { json.put("push_market", push_market); } catch (JSONException e) {}
		try { json.put("push_community_updates", push_community_updates); } catch (JSONException e) {}
		try { json.put("email_photo_like", email_photo_like); } catch (JSONException e) {}
		try { json.put("email_photo_comment", email_photo_comment); } catch (JSONException e) {}
		try { json.put("email_user_follower", email_user_follower); } catch (JSONException e) {}
		try { json.put("email_user_joined", email_user_joined); } catch (JSONException e) {}
		try { json.put("email_album_contributor", email_album_contributor); } catch (JSONException e) {}
		try { json.put("email_photo_comment_mention", email_photo_comment_mention); } catch (JSONException e) {}
		try { json.put("email_weekly_newsletter", email_weekly_newsletter); } catch (JSONException e) {}
		try { json.put("email_album_invite", email_album_invite); } catch (JSONException e) {}
		try { json.put("email_newsletter", email_newsletter); } catch (JSONException e) {}
		try { json.put("email_photo_tagged_person", email_photo_tagged_person); } catch (JSONException e) {}
		try { json.put("email_market", email_market); } catch (JSONException e) {}
		try { json.put("email_community_updates", email_community_updates); } catch (JSONException e) {}
		try { json.put("show_nsfw_content", show_nsfw_content); } catch (JSONException e) {}
		try { json.put("facebook_timeline_popup", facebook_timeline_popup); } catch (JSONException e) {}
		try { json.put("facebook_photolike", facebook_photolike); } catch (JSONException e) {}
		try { json.put("facebook_photocomment", facebook_photocomment); } catch (JSONException e) {}
		try { json.put("facebook_userfollow", facebook_userfollow); } catch (JSONException e) {}
		try { json.put("facebook_albumfavorite", facebook_albumfavorite); } catch (JSONException e) {}
		try { json.put("account_market_seller", account_market_seller); } catch (JSONException e) {}
		try { json.put("onboarding_collections", onboarding_collections); } catch (JSONException e) {}
		try { json.put("filters_unlocked", filters_unlocked); } catch (JSONException e) {}
		try { json.put("ab_skip_upload", ab_skip_upload); } catch (JSONException e) {}
		try { json.put("ab_show_friends", ab_show_friends); } catch (JSONException e) {}
		return json;
	}
	
	/**
	 * Each Settings becomes one object, in order; a null list gives [] and a null element throws
	 * NullPointerException.
	 */
	public static JSONArray toJSONArray(ArrayList<Settings> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Settings n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	/**
	 * Returns an empty list, not null, for a null or empty array; entries that are not objects are
	 * skipped, so the result can be shorter than input.
	 */
	public static ArrayList<Settings> fromJSONArray(JSONArray input) {
		ArrayList<Settings> result = new ArrayList<Settings>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Settings(json));
		}
		return result;
	}

	/**
	 * Same as the constructor; a null input gives all flags false instead of throwing.
	 */
	public static Settings fromJSON(JSONObject input) {
		return new Settings(input);
	}
}
