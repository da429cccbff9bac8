package com.cybetor.obvitro.storage;

import android.content.Context;
import android.location.Location;

import com.cybetor.obvitro.App;
import com.obvitro.sdk.Suggestions;
import com.obvitro.storage.Storage;

/**
 * Venue suggestions answered for a place (no search query), kept on disk, so a place near one
 * already asked about shows its venues at once.
 */
public class SuggestionStorage extends Storage<Suggestions> {

    private static final String LIST = "nearbySuggestions";
    private static volatile SuggestionStorage sInstance;

    public SuggestionStorage(Context context) {
        super(context);
    }

    @Override
    public String id(Suggestions o) {
        return o.query == null ? null : o.query.lat + "," + o.query.lng;
    }

    @Override
    public Class<Suggestions> classname() {
        return Suggestions.class;
    }

    public static SuggestionStorage getInstance() {
        if (sInstance == null) {
            initialize();
        }
        return sInstance;
    }

    private static synchronized void initialize() {
        if (sInstance == null) {
            SuggestionStorage storage = new SuggestionStorage(App.the());
            storage.init();
            sInstance = storage;
        }
    }

    private static List list() {
        List list = getInstance().obtainList(LIST);
        if (list.isEmpty()) list.loadSync();
        return list;
    }

    /** Keeps suggestions answered for a place. */
    public static void store(Suggestions suggestions) {
        List list = list().transaction();
        list.enableDedupe(true);
        list.add(0, suggestions);
        list.commit();
        list.save();
    }

    /** The stored suggestions nearest to the place, if they are at most maxMeters from it. */
    public static Suggestions findMeSuggestion(double lat, double lng, float maxMeters) {
        Suggestions nearest = null;
        float[] distance = new float[1];
        float best = maxMeters;
        for (Suggestions suggestions : list()) {
            if (suggestions.query == null) continue;
            Location.distanceBetween(lat, lng, suggestions.query.lat, suggestions.query.lng, distance);
            if (distance[0] <= best) {
                best = distance[0];
                nearest = suggestions;
            }
        }
        return nearest;
    }
}
