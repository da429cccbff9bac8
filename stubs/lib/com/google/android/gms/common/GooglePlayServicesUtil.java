// Stand-in for Google Play services (not served here): the availability check the GCM code makes,
// answered as GoogleApiAvailability (the stand-in beside it) answers it.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
