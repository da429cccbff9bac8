package com.obvitro.login;

import android.content.Intent;

import com.squareup.otto.Bus;

import java.util.HashMap;

/**
 * Makes the log-in task of a service type (1 Facebook, 7 Google) and passes activity results on
 * to the last one made of each type.
 */
public class LoginFactory {

    private static final Bus bus = new Bus();
    private static final HashMap<Integer, LoginTask> tasks = new HashMap<>();
    private static Intent handed;

    public static Bus getBus() {
        return bus;
    }

    public static LoginTask get(int type) {
        LoginTask task;
        switch (type) {
            case 1:
                task = new FacebookLoginTask();
                break;
            case 7:
                task = new GoogleLoginTask();
                break;
            default:
                throw new IllegalArgumentException("No log-in for service " + type);
        }
        tasks.put(type, task);
        return task;
    }

    /**
     * Every log-in screen on the activity's bus (the launch screen and its sign-in page) hands the
     * same result on; the tasks get it once.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && data == handed) return;
        handed = data;
        for (LoginTask task : tasks.values()) {
            task.onActivityResult(requestCode, resultCode, data);
        }
    }
}
