package com.obvitro.indexer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.cybetor.obvitro.R;
import com.obvitro.indexer.bg.Service;
import com.obvitro.indexer.utils.IndexProgress;
import com.obvitro.vision.Vision;

import io.realm.Realm;

import java.io.File;

/**
 * Suggested photos: the indexer that scores the photos on the device (bg.Service), its settings,
 * and its database (Realm). While no screen of the app is shown, the indexer runs in the
 * foreground with an ongoing notification (Ongoing).
 */
public class Roll {

    /** A concept counts for an image only above this confidence (vanilla models). */
    public static final float DEFAULT_TAG_CONFIDENCE = 0.5f;
    /** Score boost of a good photo without people. */
    public static final float CONFIDENCE_BOOST = 1.2f;

    public static final String CHANNEL = "roll_ongoing_channel";
    private static final String PREFS = "Roll.prefs";
    private static final String KEY_ENABLED = "indexerEnabled";

    /** The notifications of a running indexer; each returns null when it has nothing to show. */
    public interface Ongoing {
        Notification onCreate(Context context);

        Notification onProgress(IndexProgress progress, Context context);

        Notification onPaused(IndexProgress progress, Context context);

        Notification onCompleted(IndexProgress progress, Context context);
    }

    static Application app;
    static Ongoing ongoing;
    private static volatile boolean paused;
    private static volatile boolean foreground = true;

    /**
     * Sets up the database and the notifications (com.obvitro.util.RollOngoingNotification); once,
     * from App.onCreate, which also sets up IndexerTF and registers RollForegroundMode.
     */
    public static void init(Application application, Ongoing notifications) {
        app = application;
        ongoing = notifications;
        Realm.init(app);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    app.getString(R.string.Settings_Suggested_Photos), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static Ongoing ongoing() {
        return ongoing;
    }

    /** A new instance of the database; the caller closes it. */
    public static Realm get() {
        return Realm.getDefaultInstance();
    }

    private static SharedPreferences prefs() {
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isIndexerEnabled() {
        return app != null && prefs().getBoolean(KEY_ENABLED, true);
    }

    /** Turning it off stops a running scan. */
    public static void setIndexerEnabled(Context context, boolean enabled) {
        prefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
        if (!enabled) Service.stop(context);
    }

    /** The feature can run here: the classifier is there and the user has it on. */
    public static boolean canIHaz() {
        return Vision.isSupported() && isIndexerEnabled();
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean paused) {
        Roll.paused = paused;
    }

    public static boolean isForeground() {
        return foreground;
    }

    /** True while no screen of the app is shown: a running indexer then shows its notification. */
    public static void setForeground(boolean foreground) {
        Roll.foreground = foreground;
        Service.onForegroundChanged(foreground);
    }

    /** Starts a pass of the indexer, unless one runs. */
    public static void start(Context context) {
        if (!canIHaz()) return;
        paused = false;
        Intent intent = new Intent(context, Service.class);
        try {
            if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent.putExtra(Service.KEY_FOREGROUND_START, true));
            } else {
                context.startService(intent);
            }
        } catch (IllegalStateException e) {
            Log.w("roll", "indexer not started", e);
        }
    }

    /** Copies the database to the app's external files folder under name. */
    public static void databaseDump(String name) {
        try (Realm realm = get()) {
            realm.writeCopyTo(new File(app.getExternalFilesDir(null), name));
        } catch (Exception e) {
            Log.w("roll", "databaseDump", e);
        }
    }
}
