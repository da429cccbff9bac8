/*
 * Keeps discover items in one shared storage, created on first use from the application context.
 */
package com.cybetor.obvitro.storage;

import android.content.Context;

import com.cybetor.obvitro.App;
import com.obvitro.sdk.DiscoverItem;
import com.obvitro.storage.Storage;

public class DiscoverStorage extends Storage<DiscoverItem> {

    private static volatile DiscoverStorage sInstance;

    public DiscoverStorage(Context context) {
        super(context);
    }

    @Override
    public String id(DiscoverItem o) {
        // An item with an album is keyed by the album id; one without falls back to its type, so
        // two album-less items of the same type share one id.
        return o.album != null ? o.album.id : o.type;
    }

    @Override
    public Class<DiscoverItem> classname() {
        return DiscoverItem.class;
    }

    public static DiscoverStorage getInstance() {
        if (sInstance == null) {
            initialize();
        }
        return sInstance;
    }

    private static synchronized void initialize() {
        if (sInstance == null) {
            DiscoverStorage instance = new DiscoverStorage(App.the());
            instance.init();
            sInstance = instance;
        }
    }
}
