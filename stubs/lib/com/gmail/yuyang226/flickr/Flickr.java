// Stand-in for the flickrj-android library and Flickr's OAuth sign-in (neither can be had here):
// a client for one API key.
package com.gmail.yuyang226.flickr;

import com.gmail.yuyang226.flickr.oauth.OAuthInterface;

public class Flickr {
    private final OAuthInterface oauth;

    public Flickr(String apiKey, String sharedSecret) {
        oauth = new OAuthInterface(apiKey);
    }

    public OAuthInterface getOAuthInterface() {
        return oauth;
    }
}
