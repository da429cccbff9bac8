package com.cybetor.obvitro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.cybetor.obvitro.etc.ObvitroAppSettings;
import com.cybetor.obvitro.notifications.GcmService;
import com.cybetor.obvitro.storage.BatchStorage;
import com.cybetor.obvitro.tasks.ExcludeUploadedFromSuggestedTask;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.NetworkMonitor;
import com.cybetor.obvitro.utils.Track;
import com.evernote.android.job.JobManager;
import com.localytics.android.NoLeakLocalyticsActivityLifecycleCallbacks;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.indexer.Roll;
import com.obvitro.indexer.tf.IndexerTF;
import com.obvitro.indexer.utils.RollForegroundMode;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.PersistentTaskCreator;
import com.obvitro.router.Router;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;
import com.obvitro.ui.util.PicassoDecoder;
import com.obvitro.ui.util.VisionCreds;
import com.obvitro.util.RollDaily;
import com.obvitro.util.RollOngoingNotification;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.lang.ref.WeakReference;

/**
 * The application: the current account, the request queue, the app-wide bus and background
 * thread, and the start of the parts that run for the whole process.
 */
public class App extends com.obvitro.base.App {

    public static final String PICASSO_TAG = "picasso_tag";
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    public static ObservableRequestQueue queue;

    /** The app's version code and the Android release it runs on. */
    public static int mAppVersion;
    public static String mBuildVersion = Build.VERSION.RELEASE;

    public String mDevice = Build.MANUFACTURER + " " + Build.MODEL;
    public String mFirmware = Build.DISPLAY;
    public float mScreenDensity = Resources.getSystem().getDisplayMetrics().density;

    private static Handler background;

    /** Built once per process: the routes of every screen. */
    private static Router router;

    private Account account;
    private final Bus globalBus = new Bus(ThreadEnforcer.ANY, "global");
    private FusedLocationProvider locationProvider;

    public static App the() {
        return (App) delegate();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The API's base URL: the setting obvitro.api.url, else the string resource api_base_url.
        ObviTro.setBaseUrl(System.getProperty("obvitro.api.url", getString(R.string.api_base_url)));
        // The request queue's HTTP client times the requests (NetworkMonitor).
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new NetworkMonitor.Interceptor());
        queue = ObservableRequestQueue.newRequestQueue(this, client);
        NetworkMonitor.init();

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            mAppVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        Track.onAppStart();

        if (router == null) router = AppRouter.buildRouter(this);

        // Background jobs: the tasks queued by the request layer, pushes, and the daily photo scan.
        Roll.init(this, new RollOngoingNotification());
        ExcludeUploadedFromSuggestedTask.Companion.hookUp();
        JobManager jobs = JobManager.create(this);
        jobs.addJobCreator(new PersistentTaskCreator());
        jobs.addJobCreator(new GcmService.JobCreator());
        jobs.addJobCreator(new RollDaily.JobCreator());
        RollDaily.schedule();

        registerActivityLifecycleCallbacks(new RollForegroundMode(new Handler(getBackgroundLooper("RollForegroundMode"))));
        registerActivityLifecycleCallbacks(new NoLeakLocalyticsActivityLifecycleCallbacks(this));

        IndexerTF.init(this, new PicassoDecoder(), new VisionCreds());
    }

    public Account account() {
        if (account == null) account = Account.load(this);
        return account;
    }

    public boolean hasAccount() {
        return account() != null;
    }

    /** Makes the account the current one; callers save it when it should outlive the process. */
    public void setCurrentUser(Account account) {
        this.account = account;
        Track.refreshCustomDimensions();
    }

    public static boolean isSelf(String userId) {
        App app = the();
        return userId != null && app.hasAccount() && app.account().user != null && userId.equals(app.account().user.id);
    }

    public static boolean isSelf(User user) {
        return user != null && isSelf(user.id);
    }

    /** Bus for events between screens; it may be posted to from any thread. */
    public Bus getGlobalBus() {
        return globalBus;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public static DeviceInfo getDeviceInfo() {
        return DeviceInfo.get(the());
    }

    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("App", MODE_PRIVATE);
    }

    public int getNumTimelineDialogShown() {
        return prefs().getInt("numTimelineDialogShown", 0);
    }

    public void increaseNumTimelineDialogShown() {
        prefs().edit().putInt("numTimelineDialogShown", getNumTimelineDialogShown() + 1).apply();
    }

    /** A looper of its own thread, for work that must not block the UI. */
    public static Looper getBackgroundLooper(String name) {
        HandlerThread thread = new HandlerThread(name, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        return thread.getLooper();
    }

    /** Runs the runnable on the app's background thread; name says what it is in the log. */
    public static synchronized void backgroundPost(String name, Runnable runnable) {
        if (background == null) background = new Handler(getBackgroundLooper("App.background"));
        Log.d(App.class, "backgroundPost " + name);
        background.post(runnable);
    }

    /**
     * Scans the photos on the device for the suggestions (the Roll indexer): at most twice a day,
     * unless forced (right after the storage permission was granted). It needs that permission.
     */
    public static void rollCheck(boolean force) {
        App app = the();
        if (Build.VERSION.SDK_INT >= 23 && app.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!force && now - app.prefs().getLong("lastRollCheck", 0) < 12 * 3600 * 1000L) {
            return;
        }
        app.prefs().edit().putLong("lastRollCheck", now).apply();
        Roll.start(app);
    }

    /** Starts the app afresh from its launcher, as after a log-in or log-out. */
    public static void restart(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The object should be garbage now (a destroyed fragment or decorator). In debug runs it is
     * checked five seconds later and reported if something still holds it.
     */
    public void mustDie(Object object) {
        if (!ObvitroAppSettings.DEBUG) return;
        final WeakReference<Object> ref = new WeakReference<>(object);
        final String name = object.getClass().getName();
        backgroundPost("mustDie " + name, new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ignored) {
                }
                Runtime.getRuntime().gc();
                if (ref.get() != null) Log.w(App.class, "still alive: " + name);
            }
        });
    }

    public FusedLocationProvider getFusedLocationProvider() {
        if (locationProvider == null) locationProvider = new FusedLocationProvider(this);
        return locationProvider;
    }

    /**
     * The device's location: the newest fix any location provider has, refreshed on request.
     */
    public static class FusedLocationProvider implements LocationListener {
        private final LocationManager manager;
        private Location location;

        FusedLocationProvider(Context context) {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        /** The newest known location, or null without permission or fix. */
        public Location getLocation() {
            try {
                for (String provider : manager.getProviders(true)) {
                    Location l = manager.getLastKnownLocation(provider);
                    if (l != null && (location == null || l.getTime() > location.getTime())) location = l;
                }
            } catch (SecurityException ignored) {
            }
            return location;
        }

        /** Asks every enabled provider for one new fix. */
        public void requestLocation() {
            try {
                for (String provider : manager.getProviders(true)) {
                    manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                }
            } catch (SecurityException ignored) {
            }
        }

        @Override
        public void onLocationChanged(Location l) {
            location = l;
            // the fix that CardLocation.GotPermission asked for: the cards again, now with a position
            BatchStorage.getInstance().obtainList("discover").publish(new Storage.Subscription.Action("got location"));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
