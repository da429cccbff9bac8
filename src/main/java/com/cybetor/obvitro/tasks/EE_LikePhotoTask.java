/*
 * Likes or unlikes a photo with a PUT or DELETE, adding an albumId param when one is given. On
 * start, and again on success, it flips the stored photo's liked flag, adjusts totalLikes and adds
 * or removes the current user in the likers list. After start it puts the photo at the front of,
 * or removes it from, the on-disk likes list and its in-memory list, provided the photo is stored.
 */
package com.cybetor.obvitro.tasks;

import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.obvitro.mjolnir.PersistentRequest;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;

public class EE_LikePhotoTask extends ObviTroTask {

    String photoId;
    boolean targetValue;

    public EE_LikePhotoTask() {
        super();
    }

    public EE_LikePhotoTask(String id, boolean value, String albumId) {
        super();

        RequestBuilder rb = ObviTro.likePhoto(id).with(App.the().account());

        if (value) {
            rb.put();
        } else {
            rb.delete();
        }
        // TextUtils.isEmpty treats null and "" alike, so the albumId param is sent only for a
        // non-empty id.
        if (!TextUtils.isEmpty(albumId)) {
            rb.param("albumId", albumId);
        }

        setRequestBuilder(rb);
        this.photoId = id;

        targetValue = value;

        onPostStart = true;
    }

    @Override
    public void onStart() {
        sync();
    }

    @Override
    public void onSuccess(PersistentRequest request, Object data) {
        sync();
    }

    private void sync() {
        Photo photo = photo();
        // The comparison makes the second sync, from onSuccess, change nothing once liked already
        // matches.
        if (photo != null && targetValue != photo.liked) {
            photo.liked = targetValue;
            // The count changes before likers is touched. If likers or its items is null, the
            // exception is swallowed with the count updated and no liker added, and the photo is
            // still pushed.
            try {
                if (photo.liked) {
                    photo.totalLikes++;
                    photo.likers.items.add(App.the().account().user);
                } else {
                    photo.totalLikes--;
                    // Removal relies on the account's user being equal to the stored liker under
                    // equals.
                    photo.likers.items.remove(App.the().account().user);
                }
            } catch (NullPointerException e) {
                // photo.likers can easily be null
            }
            PhotoStorage.getInstance().push(photo);
        }
    }

    private Photo photo() {
        return PhotoStorage.getInstance().get(photoId);
    }

    @Override
    public void onPostStart() {
        Photo photo = photo();
        if (photo != null) {

            // likes list
            Storage.List diskList = PhotoStorage.getInstance()
                    .likes()
                    .transaction();
            String memoryListName = diskList.getName().replace("managed", "");
            Storage.List memList = diskList.getStorage()
                    .obtainList(memoryListName)
                    .transaction();

            // we have those lists open, so, yes, we will be blocking on UI AND IO
            if (diskList.size() == 0)
                diskList.loadSync();

            // Liking puts the photo at the front of both lists, and unliking removes it from both.
            if (targetValue) {
                diskList.add(0, photo);
                memList.add(0, photo);
            } else {
                diskList.remove(photo);
                memList.remove(photo);
            }

            // commit changes
            diskList.saveSync();

            postTransaction(memList);
        }
    }
}
