/*
 * Tracks in shared preferences whether onboarding has been shown, and shows it only to new
 * accounts that have not yet seen it.
 */
package com.cybetor.obvitro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybetor.obvitro.App;

public class OnboardingPrefs {

    private static final String IS_SHOWN = "prefs.isShown";

    public static boolean shouldShow() {
        // Both must hold: the flag is still false and the current account reports isNew.
        return !isShown() && App.the().account().isNew;
    }

    private static boolean isShown() {
        return getPrefs().getBoolean(IS_SHOWN, false);
    }

    public static void shown() {
        getEditor().putBoolean(IS_SHOWN, true).apply();
    }

    public static void clearAll() {
        // Writes false rather than removing the key, which reads the same as never shown.
        getEditor().putBoolean(IS_SHOWN, false).apply();
    }

    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    private static SharedPreferences getPrefs() {
        return App.the().getSharedPreferences("obvitroPrefs", Context.MODE_PRIVATE);
    }
}
