package com.obvitro.util;

import android.app.IntentService;

/**
 * The app's IntentServices extend this one. Crash reports go to the log here (see
 * com.cybetor.obvitro.utils.Log.crash), so there is nothing to set up before onHandleIntent.
 */
public abstract class CrashlyticsIntentService extends IntentService {

    public CrashlyticsIntentService(String name) {
        super(name);
    }
}
