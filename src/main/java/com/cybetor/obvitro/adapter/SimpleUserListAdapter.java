/*
 * Feeds a ListView or similar widget with UserView rows taken from a list that setUsers replaces
 * as a whole. The list is kept by reference, and null is replaced by an empty list. Each row
 * reuses a UserView when one is offered.
 */
package com.cybetor.obvitro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybetor.obvitro.widgets.UserView;
import com.obvitro.sdk.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of users set at once, e.g. the @mention suggestions under a comment input.
 */
public class SimpleUserListAdapter extends BaseAdapter {

    /**
     * Passed to every UserView this adapter creates.
     */
    private final boolean isSlideShow;
    private List<User> users = new ArrayList<>();

    public SimpleUserListAdapter(boolean isSlideShow) {
        this.isSlideShow = isSlideShow;
    }

    public void setUsers(List<User> users) {
        // A null argument clears the rows instead of failing in getCount.
        this.users = users == null ? new ArrayList<User>() : users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow a user when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView of any other class is ignored and a new UserView is built.
        UserView view = convertView instanceof UserView ? (UserView) convertView : new UserView(parent.getContext(), isSlideShow);
        view.setUser(users.get(position));
        return view;
    }
}
