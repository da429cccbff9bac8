/*
 * Tracks which activities are started so it can tell Roll when none remain. Every start marks its
 * activity, calls Roll.setForeground(false) and cancels any pending check. Every stop unmarks its
 * activity and schedules foregroundModeCheck on the BG handler after 500 ms. That check calls
 * Roll.setForeground(true) only if no tracked activity is still started and alive.
 */
package com.obvitro.indexer.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.obvitro.indexer.Roll;

import java.util.concurrent.ConcurrentHashMap;

public class RollForegroundMode implements Application.ActivityLifecycleCallbacks {

    /**
     * Holds the activity weakly so the map never keeps a destroyed activity alive; isStarted also
     * requires the referent to still exist.
     */
    private static class ActivityState {
        WeakEqualReference<Activity> _activity;
        boolean isStarted;

        public ActivityState(Activity activity) {
            this._activity = new WeakEqualReference<>(activity);
            this.isStarted = false;
        }

        public boolean isStarted() {
            return isStarted && _activity.get() != null;
        }
    }

    /**
     * Keyed by activity hashCode; a concurrent map because foregroundModeCheck reads it from the
     * BG handler while lifecycle callbacks write it.
     */
    ConcurrentHashMap<Integer, ActivityState> map = new ConcurrentHashMap<>();
    Handler BG;

    public RollForegroundMode(Handler BG) {
        this.BG = BG;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        map.put(activity.hashCode(), new ActivityState(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            int hash = activity.hashCode();

            ActivityState state = map.get(hash);
            // Creates the state when no entry exists, for example when onActivityCreated was not
            // seen for this activity.
            if(state == null) {state = new ActivityState(activity);}

            state.isStarted = true;

            map.put(hash, state);

            Roll.setForeground(false);
            // Cancels a check scheduled by an earlier stop, so moving between activities never
            // triggers setForeground(true) in between.
            RollForegroundMode.this.BG.removeCallbacks(foregroundModeCheck);
        } catch (Throwable e) {}
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            int hash = activity.hashCode();

            ActivityState state = map.get(hash);
            if(state == null) {state = new ActivityState(activity);}

            state.isStarted = false;

            map.put(hash, state);

            // The 500 ms delay gives the next activity's start time to cancel this check during a
            // transition.
            BG.postDelayed(foregroundModeCheck, 500);
        } catch (Throwable e) {}
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing the entry on destroy keeps the map from growing with dead activities.
        map.remove(activity.hashCode());
    }

    public Runnable foregroundModeCheck = new Runnable() {
        @Override
        public void run() {
            for(ActivityState state : map.values()) {
                if(state.isStarted()) return;
            }

            Roll.setForeground(true);
        }
    };
}
