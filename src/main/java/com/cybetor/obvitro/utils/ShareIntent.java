/*
 * Sets a plain-text share intent's subject to the item's title plus the app name, and its text to
 * the item's web URL: an album by its id, a user by nickname.
 */
package com.cybetor.obvitro.utils;

import android.content.Context;
import android.content.Intent;

import com.cybetor.obvitro.R;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.User;

/**
 * Fills a share intent with the web page of an album or a profile.
 */
public class ShareIntent {

    private static final String WEB = "http://www.photoapp.example/";

    public static Intent shareAlbum(Context context, Intent intent, Album album) {
        return text(context, intent, album.name, WEB + "album/" + album.id);
    }

    public static Intent shareUser(Context context, Intent intent, User user) {
        // The title falls back to the nickname when there is no full name; the URL always uses the
        // nickname.
        return text(context, intent, user.fullname != null ? user.fullname : user.nickname, WEB + user.nickname);
    }

    private static Intent text(Context context, Intent intent, String title, String url) {
        intent.setType("text/plain");
        // For an album named Trip, the subject is "Trip - " followed by the app name.
        intent.putExtra(Intent.EXTRA_SUBJECT, title + " - " + context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, url);
        return intent;
    }
}
