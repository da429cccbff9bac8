package com.cybetor.obvitro.fragment;

import android.os.Bundle;

import com.cybetor.obvitro.utils.Track;

/**
 * Reports its page to Track each time it becomes visible and when it stops being visible.
 * Subclasses opt out through trackMe().
 */
public abstract class TrackFragment extends AbstractVisibilityHandleFragment implements Track.Page {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (trackMe()) {
            Track.onCreate();
        }
    }

    @Override
    protected void onBecomeVisible() {
        if (trackMe()) {
            Track.onResume(this);
        }
    }

    @Override
    protected void onBecomeInvisible() {
        if (trackMe()) {
            Track.onPause(this);
        }
    }

    protected boolean trackMe() {
        return true;
    }
}
