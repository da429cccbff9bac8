package com.obvitro.holders;

import android.view.View;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.widgets.UserView;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.sdk.User;

/**
 * A user as a list row (followers, following, find friends): a UserView. A tap posts OnTap.User
 * (the profile) on the screen's bus, the button OnTap.User.Follow.
 */
@Layout(R.layout.holder_user)
public class UserHolder extends GenericHolder<User> implements UserView.UserClickListener {

    public UserHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        ((UserView) itemView).setUserClickListener(this);
    }

    @Override
    public void bind(User user, int position) {
        ((UserView) itemView).setUser(user);
    }

    @Override
    public void onUserClick(View v, User user) {
        BusService.get(getContext()).post(new OnTap.User(user, v, 0, position));
    }

    @Override
    public void onFollowClick(View v, User user) {
        BusService.get(getContext()).post(new OnTap.User.Follow(user, v, !user.following));
    }
}
