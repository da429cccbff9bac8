package com.cybetor.obvitro.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybetor.obvitro.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The upload queue on disk: one JSON record per draft, kept in SharedPreferences until it is
 * uploaded or cancelled. A record is {id, filteredFilename, state, specs}; state "draft" waits for
 * the user's approval, "queued" and "profilePic" wait for {@link UploadService}.
 */
public class UploadStorage {

    static final String PREFS = "UploadStorage";
    static final String STATE_DRAFT = "draft";
    static final String STATE_QUEUED = "queued";
    static final String STATE_PROFILE_PIC = "profilePic";

    static SharedPreferences prefs() {
        return App.the().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A new draft for the file; returns its id, never 0. */
    public static synchronized long newDraft(String filteredFilename) {
        long id = prefs().getLong("nextId", 1);
        prefs().edit().putLong("nextId", id + 1).apply();
        put(String.valueOf(id), filteredFilename, STATE_DRAFT, null);
        return id;
    }

    /** Stores the approved specs of a draft and queues it for upload. */
    public static synchronized void saveDraft(String id, JSONObject specs) {
        put(id, specs.optString("filteredFilename"), STATE_QUEUED, specs);
    }

    /** Queues the file as the user's new profile picture and starts the queue. */
    public static void newProfilePic(String filename) {
        synchronized (UploadStorage.class) {
            put("profilePic", filename, STATE_PROFILE_PIC, null);
        }
        UploadService.check(0);
    }

    public static synchronized JSONObject get(String id) {
        try {
            String json = prefs().getString(id, null);
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static synchronized void remove(String id) {
        prefs().edit().remove(id).apply();
    }

    /** The records that wait for upload (queued drafts and the profile picture). */
    public static synchronized List<JSONObject> pending() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            if (!(e.getValue() instanceof String)) continue;
            JSONObject record = get(e.getKey());
            if (record != null && !STATE_DRAFT.equals(record.optString("state"))) list.add(record);
        }
        return list;
    }

    private static void put(String id, String filename, String state, JSONObject specs) {
        JSONObject record = new JSONObject();
        try {
            record.put("id", id);
            record.put("filteredFilename", filename);
            record.put("state", state);
            record.putOpt("specs", specs);
        } catch (JSONException e) {
        }
        prefs().edit().putString(id, record.toString()).apply();
    }
}
