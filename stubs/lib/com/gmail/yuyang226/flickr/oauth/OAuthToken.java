// Stand-in for the flickrj-android library and Flickr's OAuth sign-in (neither can be had here):
// a token and its secret.
package com.gmail.yuyang226.flickr.oauth;

public class OAuthToken {
    private final String token;
    private final String secret;

    public OAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public String getOauthToken() {
        return token;
    }

    public String getOauthTokenSecret() {
        return secret;
    }
}
