/*
 * Lists comments on a photo. While the loaded list is empty it falls back to the comments embedded
 * in the Photo object. setPhoto copies and reverses those embedded comments into a local list and
 * works out whether the photo belongs to the signed-in user. getCount and getItem then choose
 * between the loaded items and that local list.
 */
package com.cybetor.obvitro.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.widgets.CommentView;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.Photo;
import com.obvitro.zeppelin.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class CommentsAdapter extends ListAdapter<Comment> {

    private boolean isOwnPhoto;

    private boolean slideShowMode = false;

    private ArrayList<Comment> local = new ArrayList<Comment>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentView row = (CommentView)convertView;

        if (null == row) {
            row = new CommentView(parent.getContext());
            // The background is removed only when a row is created, so setSlideShowMode must come
            // before rows are built.
            if (slideShowMode) {
                row.setBackgroundDrawable(null);
            }
        }

        row.setComment(getItem(position), isOwnPhoto);
        row.setListener(listener);

        return row;
    }

    public CommentsAdapter setPhoto(Photo photo) {
        if (photo != null) {
            if (photo.comments != null && photo.comments.items != null) {
                local.clear();
                local.addAll(photo.comments.items);
                // Reversing turns embedded [a, b, c] into [c, b, a].
                Collections.reverse(local);
            }

            // The previous owner flag is kept when the photo has no user or there is no account.
            boolean isUserPhoto = isOwnPhoto;
            if (photo.user != null && App.the().hasAccount()) {
                isUserPhoto = photo.user.equals(App.the().account().user);
            }

            // Redraws when ownership changed or while nothing is loaded, so the local fallback
            // appears.
            if (isUserPhoto != isOwnPhoto || items == null || items.size() == 0) {
                isOwnPhoto = isUserPhoto;
                notifyDataSetChanged();
            }
        }
        return this;
    }

    @Override
    public int getCount() {
        int localSize = super.getCount();
        // The local list counts only when super reports no rows and the items carry no nonzero
        // Long "savedTime" meta. An empty loaded list with savedTime 5 shows no rows, while one
        // with savedTime 0 or none shows the local comments.
        if (localSize == 0) {
            if (items == null || items.getMeta("savedTime") == null
                    || !(items.getMeta("savedTime") instanceof Long)
                    || ((Long)items.getMeta("savedTime")).longValue() == 0l) {
                localSize = local.size();
            }
        }
        return localSize;
    }

    @Override
    public Comment getItem(int position) {
        Comment item = null;
        // Loaded items take the positions they cover, later positions read the local list, and a
        // position past both gives null.
        if (items != null && position < items.size()) {
            item = super.getItem(position);
        } else if (position < local.size()) {
            item = local.get(position);
        }
        return item;
    }

    public CommentsAdapter setSlideShowMode(boolean slideShowMode) {
        this.slideShowMode = slideShowMode;
        return this;
    }

    private CommentView.Listener listener;

    public CommentsAdapter setListener( CommentView.Listener listener )
    {
        this.listener = listener;
        return this;
    }
}
