package com.cybetor.obvitro.utils;

import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.bus.BusService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * Work that needs a resumed activity (a dialog, a fragment transaction): run() does it at once when
 * the activity is resumed, else on the activity's next BaseActivity.OnResume.
 */
public abstract class RunnableAfterResume implements Runnable {

    private final BaseActivity activity;

    public RunnableAfterResume(BaseActivity activity) {
        this.activity = activity;
    }

    public abstract void runOnResume(BaseActivity activity);

    @Override
    public void run() {
        if (!activity.isPaused()) {
            runOnResume(activity);
            return;
        }
        final Bus bus = BusService.get(activity);
        bus.register(new Object() {
            @Subscribe
            public void onResume(BaseActivity.OnResume event) {
                bus.unregister(this);
                // OnResume is posted before the activity is resumed: the work runs right after.
                Threading.UI.post(new Runnable() {
                    @Override
                    public void run() {
                        runOnResume(activity);
                    }
                });
            }
        });
    }
}
