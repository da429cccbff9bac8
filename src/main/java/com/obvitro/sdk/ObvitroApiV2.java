package com.obvitro.sdk;

import com.cybetor.obvitro.App;
import com.obvitro.mjolnir.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Blocking API calls for background threads and tasks, as the current account. A failed call
 * throws (a Volley error whose message is the API's).
 */
public final class ObvitroApiV2 {

    private ObvitroApiV2() {
    }

    private static RequestBuilder me(String path) {
        return ObviTro.path(path).with(App.the().account());
    }

    /** The service names of the social type ids. */
    public static String socialTypeToString(int type) {
        switch (type) {
            case 1: return "facebook";
            case 2: return "twitter";
            case 4: return "tumblr";
            case 5: return "flickr";
            case 6: return "foursquare";
            case 7: return "google";
        }
        return null;
    }

    /** The current account as the server knows it, or an error when its token is no longer valid. */
    public static Account checkAuth() throws Exception {
        return Account.fromAPI(me("/v2/auth/ok").sync().json(), App.the().account());
    }

    /** The country code ("cc"), city and country nearest to a place; empty without a place or on failure. */
    public static HashMap<String, String> cityCountry(String lat, String lng) {
        HashMap<String, String> result = new HashMap<String, String>();
        if (lat == null || lng == null) return result;
        try {
            JSONObject json = me("/v2/geo/cityCountry").param("lat", lat).param("lng", lng).sync().json();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!json.isNull(key)) result.put(key, json.optString(key));
            }
        } catch (Exception e) {
            // no place names: the callers go on without them
        }
        return result;
    }

    public static HashMap<String, String> cityCountry(double lat, double lng) {
        return cityCountry(String.valueOf(lat), String.valueOf(lng));
    }

    public static void acceptInviteToAlbum(String albumId, String fbRequestId) throws Exception {
        me("/v2/albums/" + albumId + "/invites/accept").param("fbRequestId", fbRequestId).post().sync().string();
    }

    /** {secret, key} of a service (5 flickr, 6 foursquare). */
    public static String[] getSocialServiceKeys(int type) throws Exception {
        JSONObject json = me("/v2/services/" + type + "/keys").sync().json();
        return new String[]{json.optString("secret"), json.optString("key")};
    }

    /** Twitter (2) or Tumblr (4) xAuth: {"oauth_token=..", "oauth_token_secret=..", "user_id=..", "screen_name=.."}. */
    public static String[] performXAuth(String username, String password, int type) throws Exception {
        return me("/v2/services/" + type + "/xauth").param("x_auth_username", username).param("x_auth_password", password)
                .param("x_auth_mode", "client_auth").post().sync().string().split("&");
    }

    public static void postOAuthServiceKeys(int type, String token, String secret, String userId, String screenName, boolean followObviTro) throws Exception {
        me("/v2/users/me/socialMedia/" + socialTypeToString(type)).param("token", token).param("secret", secret)
                .param("user_id", userId).param("screen_name", screenName).param("follow", followObviTro ? "1" : "0").post().sync().string();
    }

    public static void postFacebookKeys(String fbUserId, String fbAccessToken) throws Exception {
        me("/v2/users/me/socialMedia/facebook").param("fbUserId", fbUserId).param("fbAccessToken", fbAccessToken).post().sync().string();
    }

    /** Facebook sharing switches by key (photolike, photocomment, userfollow, albumfavorite). */
    public static void changeFacebookSettings(Map<String, Boolean> settings) throws Exception {
        RequestBuilder rb = me("/v2/users/me/flags").post();
        for (Map.Entry<String, Boolean> e : settings.entrySet()) {
            rb.param("facebook_" + e.getKey(), Boolean.TRUE.equals(e.getValue()) ? "1" : "0");
        }
        rb.sync().string();
    }

    public static Account facebookLogin(String fbUserId, String fbAccessToken, long expires) throws Exception {
        JSONObject json = ObviTro.path("/v2/auth/facebookLogin").param("fbUserId", fbUserId).param("fbAccessToken", fbAccessToken)
                .param("expires", expires).post().sync().json();
        return Account.fromAPI(json, null);
    }

    /** The users among the friends at a service (0 e-mail contacts, 1 facebook, 2 twitter). */
    public static ArrayList<User> getFriends(int service) throws Exception {
        JSONArray contacts = me("/v2/users/me/contacts").param("service", service).sync().json().optJSONArray("contacts");
        ArrayList<User> users = new ArrayList<User>();
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            JSONObject contact = contacts.optJSONObject(i);
            if (contact != null && contact.optJSONObject("user") != null) users.add(new User(contact.optJSONObject("user")));
        }
        return users;
    }

    public static ArrayList<Collection> getOnboarding() throws Exception {
        return me("/v2/onboarding").sync().listOf(Collection.class);
    }

    public static boolean subscribeOnboarding(String[] ids) throws Exception {
        me("/v2/onboarding").param("ids", android.text.TextUtils.join(",", ids)).post().sync().string();
        return true;
    }

    public static ArrayList<Topic> getTopicsAutoComplete(String query) throws Exception {
        return me("/v2/topics").param("q", query).sync().listOf(Topic.class);
    }

    public static ArrayList<Topic> getCurrentUserTopics() throws Exception {
        return me("/v2/users/me/topics").sync().listOf(Topic.class);
    }

    public static boolean registerPush(String token) throws Exception {
        me("/v2/users/me/push").param("token", token).post().sync().string();
        return true;
    }

    /** Follows the user whose NFC token was read, and has them follow back. */
    public static void addCurrentUserFriendWithFollowBack(String nfcToken, String message) throws Exception {
        me("/v2/users/me/friends").param("nfcToken", nfcToken).param("message", message).post().sync().string();
    }
}
