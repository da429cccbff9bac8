package com.obvitro.traktor;

import android.os.Bundle;

import java.util.Map;

/**
 * Packs an event into a Bundle, so that an intent can carry it and the screen it opens sends it
 * (Track.send); unbundle makes the event again.
 */
public class TraktorBundler {

    private static final String KEY_NAME = "TraktorBundler.name";

    public static Bundle bundle(Traktor.Event event) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME, event.getName());
        for (Map.Entry<String, Object> p : event.getParams().entrySet()) {
            bundle.putString(p.getKey(), String.valueOf(p.getValue()));
        }
        return bundle;
    }

    /** Null when the bundle holds no event. */
    public static Traktor.Event unbundle(Bundle bundle) {
        String name = bundle.getString(KEY_NAME);
        if (name == null) return null;
        Traktor.Event event = new Traktor.Event(name);
        for (String key : bundle.keySet()) {
            if (!KEY_NAME.equals(key)) event.param(key, bundle.getString(key));
        }
        return event;
    }
}
