package com.cybetor.obvitro.utils;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * Drops repeated calls: d(key, ms) returns true (drop it) when the same key passed within the last
 * ms milliseconds, otherwise it records the call and returns false.
 */
public class Debounce {

    private static final HashMap<String, long[]> calls = new HashMap<>();

    public static synchronized boolean d(String key, long ms) {
        long now = SystemClock.elapsedRealtime();
        long[] last = calls.get(key);
        if (last != null && now - last[0] < last[1]) {
            return true;
        }
        calls.put(key, new long[]{now, ms});
        return false;
    }

    /**
     * True while the key's last recorded call is still within its interval; records nothing.
     */
    public static synchronized boolean peek(String key) {
        long[] last = calls.get(key);
        return last != null && SystemClock.elapsedRealtime() - last[0] < last[1];
    }

    public static synchronized void clear(String key) {
        calls.remove(key);
    }
}
