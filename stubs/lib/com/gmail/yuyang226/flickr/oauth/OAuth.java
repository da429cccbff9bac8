// Stand-in for the flickrj-android library and Flickr's OAuth sign-in (neither can be had here):
// the access token of a signed-in user.
package com.gmail.yuyang226.flickr.oauth;

import com.gmail.yuyang226.flickr.people.User;

public class OAuth {
    private final OAuthToken token;
    private final User user;

    OAuth(OAuthToken token, User user) {
        this.token = token;
        this.user = user;
    }

    public OAuthToken getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
