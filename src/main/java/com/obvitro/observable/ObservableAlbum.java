/*
 * Binds the by-id watching of AbstractObservableData to albums: the object lives in the
 * AlbumStorage singleton, and a refresh or first fetch uses the album request that ObviTro builds
 * for this id.
 */
package com.obvitro.observable;

import com.cybetor.obvitro.storage.AlbumStorage;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.storage.Storage;

/** A album watched by id in AlbumStorage. */
public class ObservableAlbum extends AbstractObservableData<Album> {

    public ObservableAlbum(String id) {
        super(id);
    }

    /**
     * Each call makes a new instance, and the constructor subscribes that instance to the storage.
     */
    public static ObservableAlbum get(String id) {
        return new ObservableAlbum(id);
    }

    @Override
    protected Storage<Album> storage() {
        return AlbumStorage.getInstance();
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.album(id);
    }
}
