package com.cybetor.obvitro.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvitro.sdk.UploadSpec;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs its runnables on the main thread once the upload's filtered file is on disk (the filter
 * may still be writing it). It looks while its screen is resumed, every POLL_MS, and runs them
 * once per spec.
 */
public class DeferredFileWatcher {

    static final long POLL_MS = 300;

    private final ArrayList<Runnable> runnables = new ArrayList<Runnable>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UploadSpec spec;
    private boolean done;
    private boolean resumed;

    private final Runnable look = new Runnable() {
        @Override public void run() {
            handler.removeCallbacks(this);
            if (!resumed || done || spec == null) return;
            String filename = spec.filteredFilename;
            if (!TextUtils.isEmpty(filename) && new File(filename).length() > 0) {
                done = true;
                for (Runnable r : runnables) r.run();
            } else {
                handler.postDelayed(this, POLL_MS);
            }
        }
    };

    public DeferredFileWatcher(UploadSpec spec) {
        this.spec = spec;
    }

    public DeferredFileWatcher addRunnable(Runnable runnable) {
        runnables.add(runnable);
        return this;
    }

    /** Watches for this spec's file instead; the runnables run again for it. */
    public void setUploadSpec(UploadSpec spec) {
        this.spec = spec;
        done = false;
        look.run();
    }

    public void onResume() {
        resumed = true;
        look.run();
    }

    public void onPause() {
        resumed = false;
        handler.removeCallbacks(look);
    }
}
