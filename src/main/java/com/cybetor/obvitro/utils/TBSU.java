package com.cybetor.obvitro.utils;

import android.app.Activity;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.LoginSignUpActivity;
import com.cybetor.obvitro.tasks.EE_FollowTask;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;

/**
 * Try before sign-up: without an account the app shows public photos; following someone from
 * them asks to sign up first.
 */
public class TBSU {

    /** The friends feed of a user without an account; its screens share one tag whatever the URL. */
    public static class DynamicFriendsFeed extends ObviTro {
    }

    public static void follow(Activity activity, Photo photo) {
        if (!App.the().hasAccount()) {
            LoginSignUpActivity.openSignUp(activity, "follow");
        } else if (photo.user != null) {
            new EE_FollowTask(photo.user.id, true).start();
        }
    }
}
