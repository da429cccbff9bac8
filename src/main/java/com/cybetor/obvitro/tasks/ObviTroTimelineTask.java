/*
 * After the base start, runs the timeline dialog check when the context is a FragmentActivity and
 * swallows any IllegalStateException so start still completes.
 */
package com.cybetor.obvitro.tasks;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.cybetor.obvitro.fragment.TimelineDialog;

public class ObviTroTimelineTask extends ObviTroTask {

    @Override
    public void start(Context context) {
        super.start(context);
        if (context instanceof FragmentActivity) {
            try {
                TimelineDialog.shouldIStayOrShouldIGo((FragmentActivity) context);
            } catch (IllegalStateException e) {
                // ignored
            }
        }
    }
}
