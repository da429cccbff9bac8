// Stand-in for the Intercom SDK (not served by any registry): no Intercom workspace can be
// reached, so the events the app logs to it are only written to the log.
package io.intercom.android.sdk;

import android.util.Log;

import java.util.Map;

public class Intercom {

    private static final Intercom client = new Intercom();

    public static Intercom client() {
        return client;
    }

    public void logEvent(String eventName, Map<String, ?> metaData) {
        Log.i("Intercom", eventName + " " + metaData);
    }
}
