/*
 * Keeps albums in one shared storage keyed by album id, and names the stored list of the user's
 * favorited albums.
 */
package com.cybetor.obvitro.storage;

import android.content.Context;

import com.cybetor.obvitro.App;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.storage.Storage;

public class AlbumStorage extends Storage<Album> {

    private static volatile AlbumStorage sInstance;

    public AlbumStorage(Context context) {
        super(context);
    }

    @Override
    public String id(Album o) {
        return o.id;
    }

    @Override
    public Class<Album> classname() {
        return Album.class;
    }

    /**
     * The unsynchronized check is the fast path; initialize checks again under the lock, so only
     * one instance is ever built.
     */
    public static AlbumStorage getInstance() {
        if (sInstance == null) {
            initialize();
        }
        return sInstance;
    }

    private static synchronized void initialize() {
        if (sInstance == null) {
            AlbumStorage storage = new AlbumStorage(App.the());
            storage.init();
            sInstance = storage;
        }
    }

    /** The user's favorite albums, kept on disk. */
    public List favorites() {
        // The list key is the endpoint URL with "managed" appended.
        return obtainList(ObviTro.path("/v2/users/me/favoritedAlbums").toUrl() + "managed");
    }
}
