// Stand-in for Firebase Instance ID (not served here): no Firebase server can be reached, so the
// token is made and kept on this device, and deleteInstanceId() forgets it.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences("firebase-iid-stand-in", Context.MODE_PRIVATE);
    }

    /** Needs the running app (com.obvitro.base.App). */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId(com.obvitro.base.App.delegate());
        return instance;
    }

    public synchronized String getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    public synchronized void deleteInstanceId() {
        prefs.edit().clear().commit();
    }
}
