package com.obvitro.router;

/**
 * Route strings built in code; their patterns are in the navigation map.
 */
public class RouterConstants {

    public static String PATH_COMMENTS(String photoId) {
        return "photo/" + photoId + "/comments";
    }

    public static String PATH_ALBUMPHOTOS(String albumId) {
        return "album/" + albumId + "/photos";
    }
}
