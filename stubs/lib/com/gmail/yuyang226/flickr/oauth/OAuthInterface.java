// Stand-in for the flickrj-android library and Flickr's OAuth sign-in (neither can be had here):
// the three OAuth steps. Nobody is asked: the authentication URL is the callback URL itself,
// with the request token and a verifier, as if the user had approved at once; the access token
// and the user are made from the request token.
package com.gmail.yuyang226.flickr.oauth;

import com.gmail.yuyang226.flickr.auth.Permission;
import com.gmail.yuyang226.flickr.people.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class OAuthInterface {
    private final String apiKey;
    private String callbackUrl;

    public OAuthInterface(String apiKey) {
        this.apiKey = apiKey;
    }

    public OAuthToken getRequestToken(String callbackUrl) {
        this.callbackUrl = callbackUrl;
        return new OAuthToken("request-" + UUID.randomUUID(), "secret-" + UUID.randomUUID());
    }

    public URL buildAuthenticationUrl(Permission permission, OAuthToken requestToken) throws MalformedURLException {
        return new URL(callbackUrl + (callbackUrl.contains("?") ? "&" : "?") + "oauth_token=" + requestToken.getOauthToken()
                + "&oauth_verifier=approved-" + apiKey);
    }

    public OAuth getAccessToken(String requestToken, String tokenSecret, String verifier) {
        String id = requestToken.replace("request-", "");
        return new OAuth(new OAuthToken("access-" + id, tokenSecret), new User("flickr-" + id.substring(0, 8), "flickr user"));
    }
}
