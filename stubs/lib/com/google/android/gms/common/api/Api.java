// Stand-in for Google Play services (not served here): an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
