/*
 * Deletes a comment on a photo. On start, and again on success, it removes the comment from
 * comment storage and from the photo's embedded comment list, lowering the photo's count. After
 * start it also drops the comment from the photo's managed comment list on disk and saves that
 * list synchronously.
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.CommentStorage;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.obvitro.mjolnir.PersistentRequest;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;

public class EE_DeleteCommentTask extends ObviTroTask {

    public String photoId;
    public String commentId;

    public EE_DeleteCommentTask() {
        super();
    }

    public EE_DeleteCommentTask(String photoId, String commentId) {
        super();
        setRequestBuilder(ObviTro.deleteComment(photoId, commentId).with(App.the().account()));
        this.photoId = photoId;
        this.commentId = commentId;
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
        CommentStorage.getInstance().delete(commentId);

        // remove comment from photo
        Photo photo = PhotoStorage.getInstance().get(photoId);

        if (photo != null) {
            // A Comment with only its id set serves as the lookup key, so contains and remove
            // depend on Comment's equals matching the stored comment.
            Comment toBeRemoved = new Comment();
            toBeRemoved.id = commentId;
            // The contains check stops the second sync from decrementing again once the comment is
            // gone, and the null checks cover photos whose comments were never loaded.
            if (photo.comments != null && photo.comments.items != null && photo.comments.items.contains(toBeRemoved)) {
                // Clamped, so a count already at 0 stays 0 instead of becoming -1.
                photo.totalComments = Math.max(0, photo.totalComments - 1);
                photo.comments.items.remove(toBeRemoved);

                PhotoStorage.getInstance().push(photo);
            }
        }
    }

    @Override
    public void onPostStart() {
        // comment list
        Storage.List diskList = CommentStorage.getInstance()
                .photoCommentsListManaged(photoId)
                .transaction();

        // we have those lists open, so, yes, we will be blocking on UI AND IO
        if (diskList.size() == 0)
            diskList.loadSync();

        // Removal is by id, so no matching Comment instance is needed.
        diskList.removeById(commentId);
        diskList.saveSync();
    }
}
