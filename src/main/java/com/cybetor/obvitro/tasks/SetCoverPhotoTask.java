/*
 * Sets a photo as the current user's cover photo: the request posts photoId, and onStart puts a
 * trimmed copy of the photo on the locally saved account, so the change shows before the server
 * answers. Only the Photo constructor sets photo, so a task made with the no-argument constructor
 * skips the local update and sends whatever photoId holds.
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.AccountUtils;
import com.esotericsoftware.kryo.Kryo;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.util.Powder;

public class SetCoverPhotoTask extends ObviTroTask {

	@Powder
	public String photoId;
	Photo photo;

	public SetCoverPhotoTask() {
	}

	public SetCoverPhotoTask(Photo photo) {
		this.photo = photo;
		photoId = photo.id;
	}

	@Override
	protected RequestBuilder request() {
		return ObviTro.path("/v2/users/me/coverPhoto")
				.with(AccountUtils.compactAccount())
				.param("photo_id", photoId)
				.post();
	}

    @Override
    public void onStart() {
        super.onStart();
        if(photo != null) {
            Kryo kryo = new Kryo();
            // A shallow copy lets the nested people, albums, comments, likers and user references
            // be cleared on the stored cover photo without changing the fields of the caller's
            // Photo.
            Photo coverPhoto = kryo.copyShallow(photo);
            coverPhoto.people = null;
            coverPhoto.albums = null;
            coverPhoto.comments = null;
            coverPhoto.likers = null;
            coverPhoto.user = null;
            AccountUtils.account().user.coverPhoto = coverPhoto;
            AccountUtils.account().save();
        }
    }
}
