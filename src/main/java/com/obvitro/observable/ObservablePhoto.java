/*
 * Makes one photo watchable by id: AbstractObservableData reads it from the PhotoStorage singleton
 * and, on refresh or a first listener, fetches it with the photo request ObviTro builds for this
 * id.
 */
package com.obvitro.observable;

import com.cybetor.obvitro.storage.PhotoStorage;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.ObviTro;
import com.obvitro.storage.Storage;

/** A photo watched by id in PhotoStorage. */
public class ObservablePhoto extends AbstractObservableData<Photo> {

    public ObservablePhoto(String id) {
        super(id);
    }

    /**
     * Returns a fresh instance each time, which subscribes itself to the storage on construction.
     */
    public static ObservablePhoto get(String id) {
        return new ObservablePhoto(id);
    }

    @Override
    protected Storage<Photo> storage() {
        return PhotoStorage.getInstance();
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.photo(id);
    }
}
