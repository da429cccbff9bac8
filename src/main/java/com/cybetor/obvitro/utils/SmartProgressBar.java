/*
 * Delays showing a progress view and keeps it up for a minimum time, all through one main-looper
 * Handler. shownAt is 0 while the view is hidden and holds the time it was shown otherwise. start,
 * finish and reset branch on it.
 */
package com.cybetor.obvitro.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A progress view that does not flicker: it shows only when the work takes longer than delay ms,
 * and once shown it stays at least minShown ms.
 */
public class SmartProgressBar {

    private final View progress;
    private final long delay;
    private final long minShown;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long shownAt;

    private final Runnable show = new Runnable() {
        @Override
        public void run() {
            shownAt = System.currentTimeMillis();
            progress.setVisibility(View.VISIBLE);
        }
    };

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            shownAt = 0;
            progress.setVisibility(View.GONE);
        }
    };

    public SmartProgressBar(View progress, long delay, long minShown) {
        this.progress = progress;
        this.delay = delay;
        this.minShown = minShown;
    }

    public void start() {
        handler.removeCallbacks(hide);
        // If the view is already shown, cancelling a pending hide is enough to keep it up.
        if (shownAt == 0) handler.postDelayed(show, delay);
    }

    public void finish() {
        handler.removeCallbacks(show);
        // Never shown: the pending show was just cancelled, so the view is hidden at once.
        if (shownAt == 0) {
            progress.setVisibility(View.GONE);
        } else {
            // Waits out the remaining minimum time: shown at 1000, minShown 500, now 1200 gives
            // 300 ms; once past it, 0.
            handler.postDelayed(hide, Math.max(0, shownAt + minShown - System.currentTimeMillis()));
        }
    }

    public void reset() {
        handler.removeCallbacks(show);
        handler.removeCallbacks(hide);
        // Runs hide directly so the view is gone at once and shownAt is back to 0.
        hide.run();
    }
}
