package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;

/**
 * Saves the edited caption, albums and sensitive flag of a photo. The edits are also put in the
 * photo the screen was opened with (localPhoto) and pushed to the photo storage at once.
 */
public class EditPhotoTask extends ObviTroTask {

    Photo photo;

    public EditPhotoTask() {
    }

    public EditPhotoTask(Photo photo, Photo localPhoto) {
        this.photo = localPhoto != null ? localPhoto : photo;
        if (localPhoto != null) {
            localPhoto.description = photo.description;
            localPhoto.albums = photo.albums;
            localPhoto.blacklisted = photo.blacklisted;
        }
        StringBuilder albums = new StringBuilder();
        if (photo.albums != null && photo.albums.items != null) {
            for (Album album : photo.albums.items) {
                if (albums.length() > 0) albums.append(',');
                albums.append(album.id);
            }
        }
        setRequestBuilder(ObviTro.path("/v2/photos/" + photo.id)
                .with(App.the().account())
                .param("description", photo.description)
                .param("albums", albums.toString())
                .param("blacklisted", photo.blacklisted ? "1" : "0")
                .post());
    }

    @Override
    public void onStart() {
        PhotoStorage.getInstance().push(photo);
    }
}
