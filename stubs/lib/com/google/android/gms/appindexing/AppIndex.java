// Stand-in for Google App Indexing (Play Services, not served here): no index service can be
// reached, so the actions the app reports are only logged.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api APP_INDEX_API = new Api("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {

        public void start(GoogleApiClient client, Action action) {
            Log.i("AppIndex", "start " + action.type + " " + action.title + " " + action.uri);
        }

        public void end(GoogleApiClient client, Action action) {
            Log.i("AppIndex", "end " + action.type + " " + action.title + " " + action.uri);
        }
    }
}
