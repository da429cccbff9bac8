// Stand-in for Firebase Instance ID (not served here): the service the app extends to hear of a
// new token. The token of the stand-in FirebaseInstanceId never changes, so nothing calls it here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
