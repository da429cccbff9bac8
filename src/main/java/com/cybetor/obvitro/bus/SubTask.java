/*
 * Otto subscribers that start a task for each tap that changes state: likes, follows, favorites,
 * blocks, album mutes and sent comments. Each handler first checks the tap's subclass or action
 * code and the type of its data. It then reads the target id and the new boolean or text, and
 * calls start on a new task. Taps that fail a check start nothing.
 */
package com.cybetor.obvitro.bus;

import com.cybetor.obvitro.tasks.EE_BlockUserTask;
import com.cybetor.obvitro.tasks.EE_FavoriteTask;
import com.cybetor.obvitro.tasks.EE_FollowTask;
import com.cybetor.obvitro.tasks.EE_LikePhotoTask;
import com.cybetor.obvitro.tasks.EE_MuteAlbumTask;
import com.cybetor.obvitro.tasks.EE_SendCommentTask;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.CardItem;
import com.obvitro.sdk.User;
import com.squareup.otto.Subscribe;

/**
 * Turns the taps that change something (like, follow, favorite, block, mute, comment) into
 * their tasks.
 */
public class SubTask {

    @Subscribe
    public void onLike(OnTap.Photo tap) {
        // Photo taps of any other subclass also reach this handler; only the Like subclass carries
        // the like flag.
        if (tap instanceof OnTap.Photo.Like && tap.getData() != null) {
            new EE_LikePhotoTask(tap.getData().id, ((OnTap.Photo.Like) tap).like, null).start();
        }
    }

    @Subscribe
    public void onFollow(OnTap.User tap) {
        if (tap instanceof OnTap.User.Follow && tap.getData() != null) {
            new EE_FollowTask(tap.getData().id, ((OnTap.User.Follow) tap).follow).start();
        }
    }

    @Subscribe
    public void onUserHeader(OnTap.UserHeader tap) {
        // Only action code 2 with a Boolean targetValue starts a task here, and that Boolean is
        // passed on as the follow state.
        if (tap.getAction() == 2 && tap.targetValue instanceof Boolean) {
            new EE_FollowTask(tap.getData().id, (Boolean) tap.targetValue).start();
        }
    }

    @Subscribe
    public void onAlbumHeader(OnTap.AlbumHeader tap) {
        // Only action code 1 with a Boolean targetValue starts a favorite task for the header's
        // album.
        if (tap.getAction() == 1 && tap.targetValue instanceof Boolean) {
            new EE_FavoriteTask(tap.getData().id, (Boolean) tap.targetValue).start();
        }
    }

    @Subscribe
    public void onCard(OnTap.Card tap) {
        CardItem item = tap.getData();
        // Both the item and a Boolean targetValue must be present before either action code is
        // looked at.
        if (item == null || !(tap.targetValue instanceof Boolean)) return;
        boolean value = (Boolean) tap.targetValue;
        // A card can carry an album or a user, and each code acts only when its part is set. For
        // example, action 8 on a card that has only an album starts nothing.
        if (tap.getAction() == 4 && item.album != null) new EE_FavoriteTask(item.album.id, value).start();
        if (tap.getAction() == 8 && item.user != null) new EE_FollowTask(item.user.id, value).start();
    }

    @Subscribe
    public void onComment(OnTap.Comment tap) {
        // The photo id comes from the tap's bundle under the NavIntent.key.photoId key, not from
        // the tap's data.
        if (tap instanceof OnTap.Comment.Send && tap.getBundle() != null) {
            new EE_SendCommentTask(tap.getBundle().getString("NavIntent.key.photoId"), ((OnTap.Comment.Send) tap).text).start();
        }
    }

    @Subscribe
    public void onMenuItem(OnTap.MenuItem tap) {
        Object data = tap.getData();
        // Codes not listed here, and taps whose data is of the wrong type, start no task.
        switch (tap.getAction()) {
            case 3:
                if (tap instanceof OnTap.MenuItem.UserAction && data instanceof User) {
                    new EE_BlockUserTask(((User) data).id, ((OnTap.MenuItem.UserAction) tap).value).start();
                }
                break;
            case 8:
            case 9:
                // Codes 8 and 9 share one branch. The second argument is true for 8 and false for
                // 9, so code 9 on an Album starts EE_MuteAlbumTask with false.
                if (data instanceof Album) new EE_MuteAlbumTask(((Album) data).id, tap.getAction() == 8).start();
                break;
            case 13:
                // Code 13 passes the UserAction value as the follow state, like the follow taps
                // above.
                if (tap instanceof OnTap.MenuItem.UserAction && data instanceof User) {
                    new EE_FollowTask(((User) data).id, ((OnTap.MenuItem.UserAction) tap).value).start();
                }
                break;
            case 14:
                if (tap instanceof OnTap.MenuItem.UserAction && data instanceof Album) {
                    new EE_FavoriteTask(((Album) data).id, ((OnTap.MenuItem.UserAction) tap).value).start();
                }
                break;
        }
    }
}
