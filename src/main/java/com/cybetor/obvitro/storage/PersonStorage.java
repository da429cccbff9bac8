/*
 * Mirrors the people the user can tag in a local SQLite table behind a content provider. startSync
 * queues a full SyncRequest at most once a day. Its response inserts each person through the
 * content resolver into Provider, notifies Table.uri once, and on a full sync records the start
 * time. Cursors from Provider.query watch Table.uri, so they learn of new rows after each sync.
 */
package com.cybetor.obvitro.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.android.volley.Response;
import com.cybetor.obvitro.App;
import com.obvitro.mjolnir.ListRequest;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Person;

import java.util.List;

/**
 * The people the user can tag (followed users and followers, and the users a search found), in
 * a table served by {@link Provider} at {@link Table#uri}. {@link SyncRequest} fills it from the
 * API.
 */
public class PersonStorage {

    private static final String PREFS = "PersonStorage", KEY_SYNC_TIME = "syncTime";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long SYNC_PERIOD = 24 * 60 * 60 * 1000;

    public static class Table {
        public static final String NAME = "people";
        public static final Uri uri = Uri.parse("content://com.cybetor.obvitro.people/" + NAME);
        public static final String[] PROJECTION = {"_id", "id", "serviceType", "twitter", "fullname", "nickname"};

        /**
         * The two placeholders match searchUserSelectionArgs, which supplies the same pattern for
         * fullname and for nickname.
         */
        public static String searchUserSelection(String query) {
            return "fullname LIKE ? OR nickname LIKE ?";
        }

        public static String[] searchUserSelectionArgs(String query) {
            // Wraps the query for a substring match: "ann" gives "%ann%" twice. The wildcards %
            // and _ typed in the query keep their LIKE meaning.
            return new String[]{"%" + query + "%", "%" + query + "%"};
        }
    }

    /** The time of the last full sync (ms), 0 before the first. */
    public static long syncTime() {
        return App.the().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_SYNC_TIME, 0);
    }

    /** Fetches the user's people unless that was done within a day. */
    public static void startSync() {
        // Before the first sync syncTime is 0, so this holds. After a full sync at time T, the
        // next one starts only once the clock passes T + 86,400,000.
        if (syncTime() + SYNC_PERIOD < System.currentTimeMillis()) {
            App.queue.add(SyncRequest.build(syncTime(), null, true));
        }
    }

    /** Stores the people an API answer lists; a full sync also records its time. */
    public static class SyncRequest extends ListRequest {

        public static SyncRequest build(long syncTime, String query, final boolean full) {
            // Taken before the request is sent, so the next day's window counts from the start of
            // this sync, not from its answer.
            final long started = System.currentTimeMillis();
            return new SyncRequest(ObviTro.path("/v2/users/me/people")
                    .with(App.the().account())
                    .param("query", query), new Response.Listener<List>() {
                @Override
                public void onResponse(List people) {
                    for (Object person : people) {
                        insert((Person) person);
                    }
                    // One notification after the whole batch, so watching cursors re-query once
                    // rather than once per person.
                    App.the().getContentResolver().notifyChange(Table.uri, null);
                    // Only a full sync moves the sync time; a search (full false) leaves the daily
                    // schedule as it is.
                    if (full) {
                        App.the().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_SYNC_TIME, started).apply();
                    }
                }
            });
        }

        private SyncRequest(RequestBuilder rb, Response.Listener<List> listener) {
            super(rb, Person.class, listener, null);
        }
    }

    static void insert(Person person) {
        ContentValues values = new ContentValues();
        values.put("id", person.id);
        values.put("serviceType", person.serviceType);
        // The boolean is stored as 1 or 0 in the INTEGER column.
        values.put("twitter", person.twitter ? 1 : 0);
        values.put("fullname", person.fullname);
        values.put("nickname", person.nickname);
        App.the().getContentResolver().insert(Table.uri, values);
    }

    /**
     * The people table; an insert replaces the row with the same person id. Declared in the
     * manifest under the authority com.cybetor.obvitro.people.
     */
    public static class Provider extends ContentProvider {
        private SQLiteOpenHelper helper;

        @Override
        public boolean onCreate() {
            helper = new SQLiteOpenHelper(getContext(), "people.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + Table.NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE,"
                            + " serviceType TEXT, twitter INTEGER, fullname TEXT, nickname TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = helper.getReadableDatabase().query(Table.NAME, projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to Table.uri, the URI the sync notifies, so loaders see later
            // inserts.
            cursor.setNotificationUri(getContext().getContentResolver(), Table.uri);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The unique id column makes a second insert for the same person replace its row.
            // SQLite's REPLACE deletes the old row and inserts a new one, so its _id changes. On
            // error the row is -1.
            long row = helper.getWritableDatabase().insertWithOnConflict(Table.NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return Uri.withAppendedPath(Table.uri, String.valueOf(row));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
