/*
 * Keeps comments in one shared storage keyed by comment id, and names two stored lists of a
 * photo's comments.
 */
package com.cybetor.obvitro.storage;

import android.content.Context;

import com.cybetor.obvitro.App;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.ObviTro;
import com.obvitro.storage.Storage;

public class CommentStorage extends Storage<Comment> {

    private static volatile CommentStorage sInstance;

    public CommentStorage(Context context) {
        super(context);
    }

    @Override
    public String id(Comment o) {
        return o.id;
    }

    @Override
    public Class<Comment> classname() {
        return Comment.class;
    }

    public static CommentStorage getInstance() {
        if (sInstance == null) {
            initialize();
        }
        return sInstance;
    }

    private static synchronized void initialize() {
        if (sInstance == null) {
            CommentStorage storage = new CommentStorage(App.the());
            // init finishes before the instance is published to the volatile field, so the fast
            // path in getInstance never returns an uninitialized storage.
            storage.init();
            sInstance = storage;
        }
    }

    /** The comments of a photo as the comments screen shows them. */
    public List photoCommentsListExecutor(String photoId) {
        return obtainList(ObviTro.path("/v2/photos/" + photoId + "/comments").toUrl());
    }

    /** The comments of a photo, kept on disk. */
    public List photoCommentsListManaged(String photoId) {
        // Same endpoint as photoCommentsListExecutor, but "managed" is appended to the key, so the
        // two are separate lists for one photo.
        return obtainList(ObviTro.path("/v2/photos/" + photoId + "/comments").toUrl() + "managed");
    }
}
