package com.cybetor.obvitro.animation;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The open-edit lists' item animations: every kind (add, remove, move, change) takes the given
 * duration, so the steps of an edit come in one after another at one pace.
 */
public class OpenEditItemAnimator extends DefaultItemAnimator {

    public OpenEditItemAnimator(long duration) {
        setAddDuration(duration);
        setRemoveDuration(duration);
        setMoveDuration(duration);
        setChangeDuration(duration);
    }
}
