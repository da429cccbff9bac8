/*
 * Holds the signed-in account and keeps it in the "account" preferences under "json". The
 * constructor reads each key on top of the token Auth reads, and toJSON writes the same keys back.
 * save and load pass that string through the preferences, so load restores what save stored, isNew
 * included. fromAPI fills gaps in a new answer from the previous account.
 */
package com.obvitro.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.obvitro.mjolnir.oauth.Auth;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account: the log-in answer {"access_token", "id", "email", "user", "settings",
 * "services", "sellerData"}. It is kept as JSON in the "account" preferences; listeners of those
 * preferences hear every save.
 */
public final class Account extends Auth implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;

	static final String PREFS = "account";
	static final String KEY = "json";

	public String id;
	public String email;
	public User user;
	public Settings settings;
	public Services services;
	public SellerData sellerData;
	/** Local only: true right after a sign-up. */
	public boolean isNew;

	public Account(JSONObject json) {
		// Auth reads access_token first; the next line uses the nested "auth" object only when
		// that left it empty.
		super(json);
		// the token may also come as {"auth": {"access_token": ...}}
		try { if (TextUtils.isEmpty(access_token) && json.optJSONObject("auth") != null) access_token = new Auth(json.optJSONObject("auth")).access_token; } catch(Exception e) {}
		// Each key has its own try, so a bad value leaves only that field at its default. A
		// missing or null string becomes "", and a number becomes its text (42 gives "42").
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.email = json.isNull("email") == true?"":json.optString("email", ""); } catch(Exception e) {}
		try { this.user = json.isNull("user")==true?null:new User(json.optJSONObject("user")); } catch(Exception e) {}
		try { this.settings = json.isNull("settings")==true?null:new Settings(json.optJSONObject("settings")); } catch(Exception e) {}
		try { this.services = json.isNull("services")==true?null:new Services(json.optJSONObject("services")); } catch(Exception e) {}
		try { this.sellerData = json.isNull("sellerData")==true?null:new SellerData(json.optJSONObject("sellerData")); } catch(Exception e) {}
		try { this.isNew = json.optBoolean("isNew", false); } catch(Exception e) {}
	}

	public Account() {
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// put with a null value drops the key, so null fields are left out and read back as "" or
		// null.
		try { json.put("access_token", access_token); } catch (JSONException e) {}
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("email", email); } catch (JSONException e) {}
		try { json.put("user", user!=null ? user.toJSON() : null); } catch (JSONException e) {}
		try { json.put("settings", settings!=null ? settings.toJSON() : null); } catch (JSONException e) {}
		try { json.put("services", services!=null ? services.toJSON() : null); } catch (JSONException e) {}
		try { json.put("sellerData", sellerData!=null ? sellerData.toJSON() : null); } catch (JSONException e) {}
		try { json.put("isNew", isNew); } catch (JSONException e) {}
		return json;
	}

	/** An account from an API answer; what the answer lacks (token, services...) is kept from old. */
	public static Account fromAPI(JSONObject json, Account old) {
		Account account = new Account(json);
		if (old != null) {
			// id and email are not taken from old. Example: old has token "t" and the answer is
			// {"id":"7"}; the result has id "7", token "t" and old's user.
			if (TextUtils.isEmpty(account.access_token)) account.access_token = old.access_token;
			if (account.user == null) account.user = old.user;
			if (account.settings == null) account.settings = old.settings;
			if (account.services == null) account.services = old.services;
			if (account.sellerData == null) account.sellerData = old.sellerData;
			// has is true even for a JSON null, which optBoolean turns into false.
			if (!json.has("isNew")) account.isNew = old.isNew;
		}
		return account;
	}

	public String access_token() {
		return access_token;
	}

	public String accessToken() {
		return access_token;
	}

	/** Signed in for real: a token and a user. */
	public boolean isSignedIn() {
		// A token alone is not enough: a user with an empty or null id counts as signed out.
		return !TextUtils.isEmpty(access_token) && user != null && !TextUtils.isEmpty(user.id);
	}

	public boolean ab_show_friends() {
		return settings != null && settings.ab_show_friends;
	}

	public boolean isMarketEmailVerified() {
		return sellerData != null && sellerData.verified;
	}

	public String displayName() {
		if (user == null) return email;
		// An empty full name falls back to the nickname, which may be empty too; email is used
		// only when there is no user.
		return !TextUtils.isEmpty(user.fullname) ? user.fullname : user.nickname;
	}

	/** Whether the current account has the service (1 facebook, 2 twitter, 4 tumblr, 5 flickr, 6 foursquare, 7 google) active. */
	public static boolean isServiceConnected(int type) {
		Account account = App.the().account();
		Service service = account == null || account.services == null ? null : account.services.get(type);
		// The status must equal "active" exactly, case included.
		return service != null && "active".equals(service.status);
	}

	public void save() {
		// Always uses the app's preferences. apply writes in the background, and listeners added
		// through registerListener hear the change.
		prefs(App.the()).edit().putString(KEY, toJSON().toString()).apply();
	}

	/** The saved account, or null. */
	public static Account load(Context context) {
		String json = prefs(context).getString(KEY, null);
		try {
			// Only text that is not JSON gives null; bad values inside valid JSON just leave
			// fields at their defaults.
			return json == null ? null : new Account(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	public static void clear(Context context) {
		prefs(context).edit().remove(KEY).apply();
	}

	public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs(context).registerOnSharedPreferenceChangeListener(listener);
	}

	public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs(context).unregisterOnSharedPreferenceChangeListener(listener);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
