package com.cybetor.obvitro.fragment;

import android.os.Bundle;

import com.cybetor.obvitro.utils.Track;

/**
 * Reports page lifecycle to Track for a dialog fragment, unless a subclass turns it off by
 * overriding trackMe. A page counts as shown only while it is both resumed and visible to the
 * user.
 */
public abstract class TrackDialogFragment extends DialogFragment implements Track.Page {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (trackMe()) {
            Track.onCreate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a visible page reports resume and pause, so hidden pager pages are not counted.
        if (getUserVisibleHint() && trackMe()) {
            Track.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && trackMe()) {
            Track.onPause(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (trackMe()) {
            // The old hint is read before super changes it. Track is told only when the fragment
            // is resumed and the visibility really changes, for example from false to true.
            boolean tmp = getUserVisibleHint();
            super.setUserVisibleHint(isVisibleToUser);
            if (isResumed() && isVisibleToUser != tmp) {
                if (isVisibleToUser) {
                    Track.onResume(this);
                } else {
                    Track.onPause(this);
                }
            }
        }
    }

    protected boolean trackMe() {
        return true;
    }

}
