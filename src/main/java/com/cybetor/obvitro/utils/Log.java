package com.cybetor.obvitro.utils;

import com.cybetor.obvitro.etc.ObvitroAppSettings;

/**
 * Logging with a tag taken from an object: a String is the tag, a Class gives its simple name,
 * anything else the simple name of its class. Debug and verbose lines are written only with
 * ObvitroAppSettings.DEBUG.
 */
public class Log {

    public static String tag(Object tag) {
        if (tag == null) return "ObviTro";
        if (tag instanceof String) return (String) tag;
        if (tag instanceof Class) return ((Class<?>) tag).getSimpleName();
        return tag.getClass().getSimpleName();
    }

    public static void v(Object tag, String msg) {
        if (ObvitroAppSettings.DEBUG) android.util.Log.v(tag(tag), String.valueOf(msg));
    }

    public static void d(Object tag, String msg) {
        if (ObvitroAppSettings.DEBUG) android.util.Log.d(tag(tag), String.valueOf(msg));
    }

    public static void i(Object tag, String msg) {
        android.util.Log.i(tag(tag), String.valueOf(msg));
    }

    public static void w(Object tag, String msg) {
        android.util.Log.w(tag(tag), String.valueOf(msg));
    }

    public static void w(Object tag, String msg, Throwable t) {
        android.util.Log.w(tag(tag), String.valueOf(msg), t);
    }

    public static void e(Object tag, String msg) {
        android.util.Log.e(tag(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg, Throwable t) {
        android.util.Log.e(tag(tag), String.valueOf(msg), t);
    }

    /**
     * A caught error that is worth a crash report; here it goes to the error log.
     */
    public static void crash(String where, Throwable t) {
        android.util.Log.e("crash", where, t);
    }
}
