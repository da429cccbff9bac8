/*
 * Specializes the follow menu for users: the id comes from the user id argument, the follow state
 * is the user's following flag, taps carry action 13, and the item is hidden for blocked or
 * restricted users.
 */
package com.cybetor.obvitro.fragment.decorator.menu;

import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.sdk.User;

public class UserFollowMenuDecorator extends FollowMenuDecorator {

    @Override
    protected String getIdKey() {
        return "NavIntent.key.userId";
    }

    @Override
    protected AbstractObservableData getObservableData() {
        return ObservableUser.get(id);
    }

    @Override
    protected boolean isFollowing() {
        boolean following = false;

        // User data that is not loaded yet causes a NullPointerException and reads as not
        // following.
        try {
            User user = (User) ((ObservableUser) getObservableData()).getData();

            return user.following;
        } catch (NullPointerException e) {
            // Empty
        }

        return following;
    }

    @Override
    protected int getAction() {
        return 13;
    }

    @Override
    protected boolean isAnimating() {
        return true;
    }

    @Override
    protected boolean isBlocked() {
        User user = ((ObservableUser) getObservableData()).getData();

        // No data yet counts as not blocked.
        return user != null && (user.blocked || user.restricted);
    }
}
