/*
 * Manages the device's GCM push registration. registerGcm and unregisterGcm act only when Play
 * Services are available and UserAgreementFragment.canIntoInternetz allows it, and both hand the
 * network work to background runnables. The registration ID is stored with the app versionCode it
 * was obtained under, in one private preferences file. getRegistrationId therefore treats an ID
 * saved under another version as missing, which makes registerGcm register again. A successful
 * registration is reported to the backend and to Intercom, and unregistration wipes the
 * preferences file.
 */
package com.cybetor.obvitro.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.fragment.UserAgreementFragment;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Threading;
import com.obvitro.sdk.ObvitroApiV2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.intercom.android.sdk.push.IntercomPushClient;

public class GcmHandler {


    private static final String PROPERTY_REG_ID = "obvitroRegistrationId";
    private static final String PROPERTY_APP_VERSION = "obvitroAppVersion";
    private static final String PREF = "obvitroGcmHandler";
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static void registerGcm(Context ctx) {
        if(!checkPlayServices(ctx)) return;

        if(!UserAgreementFragment.canIntoInternetz()) return;
        String regid = getRegistrationId(ctx);

        // Registration is posted only when no usable ID comes back, so repeated calls on the same
        // version do nothing.
        if (TextUtils.isEmpty(regid)) {
            registerGcmInBg(ctx);
        }
    }

    public static void unregisterGcm(Context ctx) {
        if(!checkPlayServices(ctx)) return;

        if(!UserAgreementFragment.canIntoInternetz()) return;
        unregisterGcmInBg(ctx);
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, null);
        if (TextUtils.isEmpty(registrationId)) {
            Log.i(GcmHandler.class, "Registration not found.");
            return null;
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // Integer.MIN_VALUE as the default means an ID saved without a version never matches a
        // real versionCode.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(GcmHandler.class, "App version changed.");
            return null;
        }
        return registrationId;
    }

    private static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);

        int appVersion = getAppVersion(context);
        Log.i(GcmHandler.class, "Saving regId on app version " +
                appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously; this runs on the background thread posted by
        // registerGcmInBg.
        editor.commit();
    }


    private static void registerGcmInBg(Context ctx) {
        // Threading.BG.post takes a label and the runnable, keeping the blocking gcm.register call
        // off the caller's thread.
        Threading.BG.post("registerGcm", new RegisterGcmRunnable(ctx));
    }

    private static void unregisterGcmInBg(Context ctx) {
        Threading.BG.post("unregisterGcm", new UnregisterGcmRunnable(ctx));
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Checks whether Google Play Services is available on the device.
     */

    public static boolean checkPlayServices(Context ctx) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS;
    }

    /**
     * Holds only the application context, so the queued task does not keep an Activity alive.
     */
    private static class RegisterGcmRunnable implements Runnable {

        private final Context context;

        public RegisterGcmRunnable(Context ctx) {
            context = ctx.getApplicationContext();
        }

        @Override
        public void run() {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                String registrationId = gcm.register(GCM_SENDER_ID);
                if (!TextUtils.isEmpty(registrationId)) {
                    // The ID is saved only if the backend accepted it. After a rejection
                    // getRegistrationId still returns null, so the next registerGcm call retries.
                    if (ObvitroApiV2.registerPush(registrationId)) {
                        storeRegistrationId(context, registrationId);
                    }
                    // Intercom receives the token whether or not the backend call succeeded.
                    new IntercomPushClient().sendTokenToIntercom(App.the(), registrationId);
                }
            } catch (Exception e) {
                // Every failure, including IOException from register, is logged and swallowed, so
                // nothing is stored and a later registerGcm retries.
                Log.e(this, "Failed to register GCM", e);
            }
        }
    }

    /**
     * Public so GcmService can run it directly, on its own thread, when there is no account.
     */
    public static class UnregisterGcmRunnable implements Runnable {

        private final Context context;

        public UnregisterGcmRunnable(Context ctx) {
            context = ctx.getApplicationContext();
        }

        @Override
        public void run() {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                gcm.unregister();
                SharedPreferences preferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
                // Clearing the whole file drops both the ID and its version, so the next
                // registerGcm starts fresh.
                preferences.edit().clear().commit();
            } catch (Exception e) {
                Log.e(this, "Failed to unregister GCM", e);
            }
        }
    }
}
