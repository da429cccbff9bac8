/*
 * Runs one indexing pass on a background HandlerThread and then stops itself. onStartCommand
 * starts the thread only once; index runs SingleThreadIndexer over up to MAX_PHOTOS recent photos
 * and posts finish to the main thread, which drops the progress observer, may post a done
 * notification and calls stopSelf. While the pass runs, the service keeps the latest "indexer"
 * progress in last, so the ongoing notification can be rebuilt when Roll.isForeground() changes.
 * The static running field links the static controls to the live instance.
 */
package com.obvitro.indexer.bg;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.cybetor.obvitro.utils.FileUtils;
import com.obvitro.indexer.Roll;
import com.obvitro.indexer.tf.SingleThreadIndexer;
import com.obvitro.indexer.utils.IndexProgress;
import com.obvitro.indexer.utils.Progress;

/**
 * Runs one pass of the indexer over the newest photos on a thread of its own, then stops. Its
 * notifications come from Roll.ongoing(); they show while the app is in the background
 * (Roll.isForeground()). ControlReceiver takes the notifications' pause, resume and stop.
 */
public class Service extends android.app.Service implements Progress.Progressable {

    public static final int ONGOING_NOTIFICATION_ID = 2425;
    /**
     * A separate id: finish removes the ongoing notification with stopForeground and then posts
     * this one, which stays after the service stops; the resume action cancels it by this id.
     */
    public static final int DONE_NOTIFICATION_ID = 2427;
    /** Set by Roll.start on a foreground start, which must be answered by startForeground. */
    public static final String KEY_FOREGROUND_START = "Service.key.foregroundStart";
    /** At most this many of the newest photos are looked at. */
    static final int MAX_PHOTOS = 2000;

    /**
     * Prefixed with the package name; ControlReceiver compares incoming actions against the same
     * strings.
     */
    public static String ACTION_PAUSE(Context context) {
        return context.getPackageName() + ".roll.PAUSE";
    }

    public static String ACTION_RESUME(Context context) {
        return context.getPackageName() + ".roll.RESUME";
    }

    public static String ACTION_STOP(Context context) {
        return context.getPackageName() + ".roll.STOP";
    }

    /**
     * The live instance, through which the static methods reach the service.
     */
    private static Service running;
    /**
     * Every notification change that starts from a static call runs on the main thread through
     * this handler.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    private HandlerThread thread;
    /**
     * Guards against a second onStartCommand, which each Roll.start delivers, spawning another
     * thread and pass.
     */
    private boolean started;
    private volatile boolean stopRequested;
    /**
     * Written on the indexing thread in onProgress and read on the main thread by
     * onForegroundChanged.
     */
    private IndexProgress last;

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        if (Roll.isForeground()) {
            Notification n = Roll.ongoing().onCreate(this);
            // A null notification leaves the service out of the foreground.
            if (n != null) startForeground(ONGOING_NOTIFICATION_ID, n);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // the app may have come to the front since: the notification then goes at once
        if (intent != null && intent.getBooleanExtra(KEY_FOREGROUND_START, false)) {
            // A service started with startForegroundService must call startForeground, or Android
            // ends the app; when foreground mode turned off meanwhile, the notification is removed
            // at once.
            startForeground(ONGOING_NOTIFICATION_ID, Roll.ongoing().onCreate(this));
            if (!Roll.isForeground()) stopForeground(true);
        }
        if (!started) {
            started = true;
            // Observing before the thread starts means no progress of this pass is missed.
            Progress.observe("indexer", this);
            thread = new HandlerThread("roll", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            new Handler(thread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    index();
                }
            });
        }
        // If the process is killed, the system does not restart the pass; Roll.start has to run
        // again.
        return START_NOT_STICKY;
    }

    private void index() {
        IndexProgress result = null;
        try {
            SingleThreadIndexer indexer = new SingleThreadIndexer();
            if (indexer.isAvailable()) {
                result = indexer.run(this, FileUtils.getLastPhotosExcludeObviTroFolder(MAX_PHOTOS));
            }
        } catch (Throwable t) {
            Log.w("roll", "indexer failed", t);
        }
        final IndexProgress done = result;
        main.post(new Runnable() {
            @Override
            public void run() {
                finish(done);
            }
        });
    }

    private void finish(IndexProgress result) {
        Progress.unobserve("indexer", this);
        stopForeground(true);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A user stop or a failed pass ends without a done notification; otherwise PAUSED picks
        // onPaused and every other state picks onCompleted.
        if (result != null && !stopRequested) {
            Notification n = result.state == IndexProgress.PAUSED
                    ? Roll.ongoing().onPaused(result, this)
                    : Roll.ongoing().onCompleted(result, this);
            if (n != null) nm.notify(DONE_NOTIFICATION_ID, n);
        }
        stopSelf();
    }

    /** Progress of the pass, on its thread: the ongoing notification follows it. */
    @Override
    public void onProgress(Progress progress) {
        last = (IndexProgress) progress;
        // Runs on the indexing thread; last is kept even when nothing is shown, so the
        // notification can be rebuilt later.
        if (!Roll.isForeground()) return;
        // Follows the shared pause flag rather than progress.state, so a pause shows as soon as
        // the next progress arrives.
        Notification n = Roll.isPaused() ? Roll.ongoing().onPaused(last, this) : Roll.ongoing().onProgress(last, this);
        if (n != null) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.notify(ONGOING_NOTIFICATION_ID, n);
        }
    }

    /** Called by Roll.setForeground: the notification shows only while the app is in the background. */
    public static void onForegroundChanged(final boolean foreground) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Service service = running;
                if (service == null) return;
                if (!foreground) {
                    // Removes the notification, but the service and its pass keep running.
                    service.stopForeground(true);
                    return;
                }
                // Before any progress, the creation notification; after that, one built from the
                // latest progress.
                Notification n = service.last != null
                        ? Roll.ongoing().onProgress(service.last, service)
                        : Roll.ongoing().onCreate(service);
                if (n != null) service.startForeground(ONGOING_NOTIFICATION_ID, n);
            }
        });
    }

    /** Ends a running pass early, without a notification. */
    public static void stop(Context context) {
        Service service = running;
        // The flag suppresses the done notification; the shared pause flag is checked by run
        // before scanning and when it picks the final state, and it is set even when no service
        // runs.
        if (service != null) service.stopRequested = true;
        Roll.setPaused(true);
    }

    @Override
    public void onDestroy() {
        // Cleared only if it is still this instance, so a newer service that already set running
        // stays linked.
        if (running == this) running = null;
        // quitSafely lets the messages already due finish, then ends the thread.
        if (thread != null) thread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The pause, resume and stop of the notifications. */
    public static class ControlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PAUSE(context).equals(action)) {
                Roll.setPaused(true);
            } else if (ACTION_RESUME(context).equals(action)) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Clears the done notification of the last pass; Roll.start then resets the pause
                // flag, or does nothing when the feature is off.
                nm.cancel(DONE_NOTIFICATION_ID);
                Roll.start(context);
            } else if (ACTION_STOP(context).equals(action)) {
                stop(context);
            }
        }
    }
}
