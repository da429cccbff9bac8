/*
 * Keeps one Typeface per font file name, loaded from assets under fonts/ on first request and
 * reused after that, in a single map shared by all callers.
 */
package com.obvitro.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces of the bundled fonts (assets/fonts/), each loaded once.
 */
public class FontCache {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private final Map<String, Typeface> cache = new HashMap<>();

        private Companion() {}

        /**
         * Synchronized, so two threads asking for the same name load it only once.
         */
        public synchronized Typeface getTypeface(String name, Context context) {
            Typeface typeface = cache.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
                cache.put(name, typeface);
            }
            return typeface;
        }
    }
}
