/*
 * Posts a comment and shows it at once. On start, a local placeholder comment goes to the front of
 * the photo's executor comment list and of the photo's embedded comments, and the photo's count is
 * raised. On success the server's comment is parsed and replaces the placeholder in both places,
 * and the photo's total is only lifted up to the number of embedded items.
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.CommentStorage;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.obvitro.mjolnir.PersistentRequest;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.Comments;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;

import java.util.ArrayList;

import org.json.JSONObject;

public class EE_SendCommentTask extends ObviTroTask {

    /**
     * Placeholder ids are this prefix followed by the millisecond clock value at construction.
     */
    public static final String TEMP_PREFIX = "TEMP";

    String photoId;

    Comment local;
    Comment remote;

    public EE_SendCommentTask() {
        super();
    }

    public EE_SendCommentTask(String photoId, String message) {
        super();

        setRequestBuilder(ObviTro.postComment(photoId, message).with(App.the().account()));
        this.photoId = photoId;

        // prepare local comment
        local = new Comment();
        local.id = TEMP_PREFIX + System.currentTimeMillis();
        local.photoId = photoId;
        local.message = message;
        local.extendedMessage = message;
        local.user = App.the().account().user;
        // updated is in seconds: the millisecond clock divided by 1000.
        local.updated = System.currentTimeMillis() / 1000;
    }

    @Override
    public void onStart() {
        syncLocal();
    }

    @Override
    public void onSuccess(PersistentRequest request, Object data) {
        // The response data is cast to JSONObject, and syncRemote does nothing if fromJSON returns
        // null.
        remote = Comment.fromJSON((JSONObject) data);
        syncRemote();
    }

    private void syncLocal() {
        if (local != null) {
            Storage.List executorList = CommentStorage.getInstance().photoCommentsListExecutor(photoId);
            // The contains check stops a repeated onStart from adding the placeholder twice to the
            // executor list.
            if (!executorList.contains(local))
                executorList.add(0, local);

            // add comment's instance to the photo too
            Photo photo = PhotoStorage.getInstance().get(photoId);
            if (photo != null) {
                // the photo may have no comments yet
                if (photo.comments == null) {
                    photo.comments = new Comments();
                    photo.comments.items = new ArrayList<Comment>();
                }
                photo.comments.items.add(0, local);
                // The count goes up here for the placeholder, so syncRemote does not add to it
                // again.
                photo.totalComments++;
                PhotoStorage.getInstance().push(photo);
            }
        }
    }

    private void syncRemote() {
        if (remote != null) {
            Storage.List executorList = CommentStorage.getInstance().photoCommentsListExecutor(photoId);
            // remove local and add remote
            if (executorList.contains(local)) {
                Storage.List transaction = executorList.transaction();
                transaction.remove(local);
                transaction.add(0, remote);
                transaction.commit();
            } else {
                executorList.add(0, remote);
            }

            Photo photo = PhotoStorage.getInstance().get(photoId);

            if (photo != null) {
                // the photo may have no comments yet
                if (photo.comments == null) {
                    photo.comments = new Comments();
                    photo.comments.items = new ArrayList<Comment>();
                }

                // replace local comment with remote comment
                photo.comments.items.remove(local);
                // Since syncLocal already counted the placeholder, totalComments is not
                // incremented here; it is only raised to the list size, so a total of 3 with 4
                // items becomes 4, while a total of 10 with 4 items stays 10.
                photo.comments.items.add(0, remote);

                // don't mangle the information about totalComments
                if (photo.totalComments < photo.comments.items.size())
                    photo.totalComments = photo.comments.items.size();

                // because the photo has changed
                PhotoStorage.getInstance().push(photo);
            }
        }
    }
}
