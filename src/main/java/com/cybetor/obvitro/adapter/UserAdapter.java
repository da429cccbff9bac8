/*
 * Supplies the views for a list or grid of users, reusing a recycled view when one is given and
 * otherwise creating a new one. Each view gets its user and the shared click listener, and inside
 * a HeaderGridView it is also told the grid's column count.
 */
package com.cybetor.obvitro.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.widgets.HeaderGridView;
import com.cybetor.obvitro.widgets.UserView;
import com.obvitro.sdk.User;
import com.obvitro.zeppelin.ListAdapter;

public class UserAdapter extends ListAdapter<User> {
    
    protected UserView.UserClickListener listener;
    protected boolean isSlideShow;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is built with the slide-show mode current at that moment, so calling
		// setIsSlideShow later changes only views created after the call, not recycled ones.
		if (convertView==null)
			convertView = new UserView(parent.getContext(), isSlideShow);

		final UserView userView = (UserView)convertView;
		final User data = this.getItem(position);

		userView.setUser(data);
        userView.setUserClickListener(listener);

        if (parent instanceof HeaderGridView)
            userView.setNumCols(((HeaderGridView)parent).getNumColumns());
			
		return convertView;
	}
    
    /**
     * Both setters return this so they can be chained while the adapter is set up.
     */
    public UserAdapter setListener(UserView.UserClickListener listener) {
        this.listener = listener;
        return this;
    }

    public UserAdapter setIsSlideShow(boolean value) {
        isSlideShow = value;
        return this;
    }
}
