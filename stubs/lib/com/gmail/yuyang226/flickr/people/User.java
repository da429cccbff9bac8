// Stand-in for the flickrj-android library and Flickr's OAuth sign-in (neither can be had here):
// the signed-in Flickr user.
package com.gmail.yuyang226.flickr.people;

public class User {
    private final String id;
    private final String username;

    public User(String id, String username) {
        this.id = id;
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }
}
