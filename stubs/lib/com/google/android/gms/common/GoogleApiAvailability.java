// Stand-in for Google Play services (not served here): it reports the services as present, so
// the app's Google sign-in runs against the sign-in stand-in in com.google.android.gms.auth.api.signin.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
