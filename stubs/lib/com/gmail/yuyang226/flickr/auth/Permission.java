// Stand-in for the flickrj-android library and Flickr's OAuth sign-in (neither can be had here):
// the access levels a sign-in asks for.
package com.gmail.yuyang226.flickr.auth;

public class Permission {
    public static final Permission READ = new Permission("read");
    public static final Permission WRITE = new Permission("write");

    private final String name;

    private Permission(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
