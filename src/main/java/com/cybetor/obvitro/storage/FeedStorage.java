/*
 * Keeps feed items in one shared storage keyed by item id, and builds the id of a single-photo
 * feed item.
 */
package com.cybetor.obvitro.storage;

import android.content.Context;

import com.cybetor.obvitro.App;
import com.obvitro.sdk.FeedItem;
import com.obvitro.storage.Storage;

public class FeedStorage extends Storage<FeedItem> {

    private static volatile FeedStorage sInstance;

    public FeedStorage(Context context) {
        super(context);
    }

    @Override
    public String id(FeedItem o) {
        return o.id;
    }

    @Override
    public Class<FeedItem> classname() {
        return FeedItem.class;
    }

    public static FeedStorage getInstance() {
        // Checks without the lock first; initialize repeats the check under it.
        if (sInstance == null) {
            initialize();
        }
        return sInstance;
    }

    private static synchronized void initialize() {
        if (sInstance == null) {
            FeedStorage storage = new FeedStorage(App.the());
            storage.init();
            sInstance = storage;
        }
    }

    /** The id of the feed item that shows a single photo. */
    public static String photoId(String photoId) {
        // Prefixes the photo id: photo id "42" gives feed item id "photo_42".
        return "photo_" + photoId;
    }
}
