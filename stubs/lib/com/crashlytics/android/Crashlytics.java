// Stand-in for the Crashlytics crash reporter (not served by any registry): no crash-report service
// can be reached, so the exceptions the app reports to it are only written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final Crashlytics instance = new Crashlytics();

    public final Core core = new Core();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static class Core {
        public void logException(Throwable throwable) {
            Log.w("Crashlytics", "not reported", throwable);
        }
    }
}
