// Stand-in for Firebase Instance ID (not served here): no Firebase server can be reached, so the
// token is made on this device and kept for the life of the process; deleteInstanceId() forgets it.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) token = "fcm-" + UUID.randomUUID();
        return token;
    }

    public synchronized void deleteInstanceId() {
        token = null;
    }
}
