// Stand-in for the Localytics analytics SDK (not served by any registry): the calls that
// NoLeakLocalyticsActivityLifecycleCallbacks makes are accepted and nothing is recorded or sent.
package com.localytics.android;

import android.content.Context;
import android.content.Intent;

public final class Localytics {

    public static void integrate(Context context, String appKey) {
    }

    public static void setIsAutoIntegrate(boolean value) {
    }

    public static void incrementActivityCounter() {
    }

    public static void decrementActivityCounter() {
    }

    public static void openSession() {
    }

    public static void closeSession() {
    }

    public static void upload() {
    }

    public static void handleTestMode(Intent intent) {
    }

    public static void handlePushNotificationOpened(Intent intent) {
    }
}
