/*
 * Starts WhatsNewActivity from the held activity, replacing the default transition with the
 * forward pair; the screen's finish plays the matching back pair.
 */
package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Intent;

final class WhatsNewLauncher implements Runnable {
    final Activity activity;

    WhatsNewLauncher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, WhatsNewActivity.class));
        activity.overridePendingTransition(R.anim.whats_new_in, R.anim.whats_new_out);
    }
}
