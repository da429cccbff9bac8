/*
 * Keeps photos in one shared storage keyed by photo id, and names the stored lists of liked,
 * popular and album photos, each keyed by its endpoint URL plus "managed".
 */
package com.cybetor.obvitro.storage;

import android.content.Context;

import com.cybetor.obvitro.App;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;

public class PhotoStorage extends Storage<Photo> {

    private static volatile PhotoStorage sInstance;

    public PhotoStorage(Context context) {
        super(context);
    }

    @Override
    public String id(Photo o) {
        return o.id;
    }

    @Override
    public Class<Photo> classname() {
        return Photo.class;
    }

    public static PhotoStorage getInstance() {
        if (sInstance == null) {
            initialize();
        }
        return sInstance;
    }

    /**
     * Synchronized with a second null check, so two threads that both pass the fast path still
     * build one storage.
     */
    private static synchronized void initialize() {
        if (sInstance == null) {
            PhotoStorage storage = new PhotoStorage(App.the());
            storage.init();
            sInstance = storage;
        }
    }

    /** The photos the user liked, kept on disk. */
    public List likes() {
        return obtainList(ObviTro.userLikedPhotos("me").toUrl() + "managed");
    }

    /** Popular photos, kept on disk. */
    public List popular() {
        return obtainList(ObviTro.popularPhotos().toUrl() + "managed");
    }

    /** The photos of an album, newest first, kept on disk. */
    public List album(String albumId) {
        return obtainList(ObviTro.albumPhotos(albumId).toUrl() + "managed");
    }

    /**
     * Only builds the request for a user's photos; unlike the methods above it stores nothing and
     * adds no account.
     */
    public static RequestBuilder userPhotosRequestBuilder(String userId) {
        return ObviTro.path("/v2/users/" + userId + "/photos");
    }
}
