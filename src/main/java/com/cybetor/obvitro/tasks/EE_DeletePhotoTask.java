/*
 * Deletes a photo on the server and purges it locally. On start and on success the photo is
 * deleted from photo storage and its entry from feed storage, and on success its id is also added
 * to a process-wide set. After start the photo is removed from the current user's photo list and
 * from the follow feed list, and any error thrown there is ignored.
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.FeedStorage;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.cybetor.obvitro.utils.StorageUtils;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.mjolnir.PersistentRequest;
import com.obvitro.sdk.ObviTro;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EE_DeletePhotoTask extends ObviTroTask {

    /** The photos deleted on the server while the app runs. */
    public static final Set<String> deletedPhotosId = new CopyOnWriteArraySet<>();

    private String photoId;

    public EE_DeletePhotoTask() {
        super();
    }

    public EE_DeletePhotoTask(String photoId) {
        super();

        this.photoId = photoId;

        // The request carries a fixed meta tag string that other code can match on.
        setRequestBuilder(ObviTro.path("/v2/photos/" + photoId).with(App.the().account()).delete().metaTag("EE_DeletePhotoTask.Tag"));

        this.photoId = photoId;

        onPostStart = true;
    }

    @Override
    public void onStart() {
        sync();
    }

    @Override
    public void onSuccess(PersistentRequest request, Object data) {
        deletedPhotosId.add(photoId);
        sync();
    }

    public void sync() {
        PhotoStorage.getInstance().delete(photoId);
        // Feed entries use their own key, which FeedStorage.photoId derives from the photo id.
        FeedStorage.getInstance().delete(FeedStorage.photoId(photoId));
    }

    @Override
    public void onPostStart() {
        try {
            // remove photo from lists it belongs
            Tools.removePhotoFromRequestBuilderList(PhotoStorage.userPhotosRequestBuilder("me"), photoId);

            // remove from follow feed
            StorageUtils.storageOperation(FeedStorage.getInstance(), NavigationIntent.followFeed,
                    FeedStorage.photoId(photoId), new StorageUtils.RemoveOperation());

        } catch (Throwable youNeverKnow) {
        }
    }
}
