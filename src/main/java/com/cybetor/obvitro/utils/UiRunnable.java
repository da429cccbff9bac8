package com.cybetor.obvitro.utils;

import android.os.Looper;

/**
 * Runs the wrapped runnable on the UI thread: at once when run there, else posted on Threading.UI
 * (where Threading.UI.cancel(this) can still stop it).
 */
public class UiRunnable implements Runnable {

    private final Runnable runnable;

    public UiRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Threading.UI.cancel(this);
            Threading.UI.post(this);
        }
    }
}
