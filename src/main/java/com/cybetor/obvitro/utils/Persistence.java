package com.cybetor.obvitro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybetor.obvitro.App;

/**
 * Small flags kept across starts, in the app's "Persistence" preferences. Each setB is posted on
 * the global bus as a BEvent.
 */
public class Persistence {

    private static final String FIRED = ".oneShotFired";

    public static class BEvent {
        public final String key;
        public final boolean value;

        public BEvent(String key, boolean value) {
            this.key = key;
            this.value = value;
        }
    }

    public static String key(Class<?> owner, String name) {
        return owner.getName() + "." + name;
    }

    private static SharedPreferences prefs() {
        return App.the().getSharedPreferences("Persistence", Context.MODE_PRIVATE);
    }

    public static boolean getB(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void setB(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
        App.the().getGlobalBus().post(new BEvent(key, value));
    }

    /**
     * True only the first time it is called for a key, for the life of the install.
     */
    public static synchronized boolean oneShot(String key) {
        if (oneShotFired(key)) return false;
        prefs().edit().putBoolean(key + FIRED, true).apply();
        return true;
    }

    public static boolean oneShotFired(String key) {
        return prefs().getBoolean(key + FIRED, false);
    }
}
