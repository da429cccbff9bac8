/*
 * Specializes the follow menu for albums: the id comes from the album id argument, the follow
 * state is the album's favorited flag, and taps carry action 14.
 */
package com.cybetor.obvitro.fragment.decorator.menu;

import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableAlbum;
import com.obvitro.sdk.Album;

public class AlbumFollowMenuDecorator extends FollowMenuDecorator {

    @Override
    protected String getIdKey() {
        return "NavIntent.key.albumId";
    }

    @Override
    protected AbstractObservableData getObservableData() {
        return ObservableAlbum.get(id);
    }

    @Override
    protected boolean isFollowing() {
        boolean following = false;

        // Album data that is not loaded yet raises a NullPointerException here and is reported as
        // not following.
        try {
            Album album = (Album) ((ObservableAlbum) getObservableData()).getData();

            return album.favorited;
        } catch (NullPointerException e) {
            // Empty
        }

        return following;
    }

    @Override
    protected int getAction() {
        return 14;
    }

    @Override
    protected boolean isAnimating() {
        return true;
    }

}
