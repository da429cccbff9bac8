/*
 * Profile screen used when there is no account: it returns a fixed page name and shows one
 * empty-state view instead of profile content.
 */
package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.widgets.NoFriendsEmptyView;

public class UserFragmentNoAccount extends AbstractNavigationFragment {

    @Override
    public String getPageName() {
        return "own profile no user";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole view is built from a message string, a text-width dimension and a profile
        // drawable; inflater and container are not used.
        return NoFriendsEmptyView.buildTBSUemptyView(getActivity(), R.string.no_account_profile,R.dimen.tbsu_empty_view_profile_text_width,R.drawable.ic_profile_picture);
    }
    
}
