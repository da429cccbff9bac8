/*
 * Favorites or unfavorites an album with a PUT or DELETE on the same favorite path. On start, and
 * again on success, it sets the stored album's favorited flag and writes the updated album into
 * every copy held by BatchStorage. After start it updates the on-disk favorites list and its
 * in-memory list. That post-start step is enabled only when the album was in storage at
 * construction.
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.AlbumStorage;
import com.cybetor.obvitro.storage.BatchStorage;
import com.obvitro.mjolnir.PersistentRequest;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.storage.Storage;

public class EE_FavoriteTask extends ObviTroTask {

    String albumId;
    boolean targetValue;

    public EE_FavoriteTask() {
        super();
    }

    public EE_FavoriteTask(String id, boolean value) {
        super();

        // The HTTP method picks the action: PUT favorites and DELETE unfavorites.
        RequestBuilder rb = ObviTro.favoriteAlbum(id).with(App.the().account());

        if (value) {
            rb.put();
        } else {
            rb.delete();
        }

        setRequestBuilder(rb);
        this.albumId = id;

        targetValue = value;

        onPostStart = album() != null;
    }

    private Album album() {
        return AlbumStorage.getInstance().get(albumId);
    }

    @Override
    public void onStart() {
        sync();
    }

    @Override
    public void onSuccess(PersistentRequest request, Object data) {
        sync();
    }

    public void sync() {
        Album album = AlbumStorage.getInstance().get(albumId);
        if (album != null) {
            // Comparing first turns the second sync, from onSuccess, into a no-op for the album
            // record.
            if (targetValue != album.favorited) {
                album.favorited = targetValue;
                AlbumStorage.getInstance().push(album);
            }
        }

        // update the album in the batch
        if (album != null) {
            // The album replaces its copies in every batch that BatchStorage holds, and a full
            // batch save is posted in the background only when at least one copy was updated.
            int countUpdated = BatchStorage.updateObject(new BatchStorage.AlbumUpdateOperation(album), BatchStorage.getInstance().getAll());
            if (countUpdated > 0)
                App.backgroundPost("BatchSaveAll", new BatchStorage.SaveAll());
        }
    }

    @Override
    public void onPostStart() {
        Album album = album();
        if (album != null) {

            // favorites list
            Storage.List diskList = AlbumStorage.getInstance()
                    .favorites()
                    .transaction();
            String memoryListName = diskList.getName().replace("managed", "");
            Storage.List memList = diskList.getStorage()
                    .obtainList(memoryListName)
                    .transaction();

            // we have those lists open, so, yes, we will be blocking on UI AND IO
            if (diskList.size() == 0)
                diskList.loadSync();

            // Favoriting puts the album at the front of both lists, and unfavoriting removes it
            // from both.
            if (targetValue) {
                diskList.add(0, album);
                memList.add(0, album);
            } else {
                diskList.remove(album);
                memList.remove(album);
            }

            // commit changes
            diskList.saveSync();

            // The disk list is saved synchronously above, while the memory list's transaction goes
            // to postTransaction.
            postTransaction(memList);
        }
    }
}
