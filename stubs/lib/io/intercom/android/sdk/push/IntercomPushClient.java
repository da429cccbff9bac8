// Stand-in for the Intercom SDK's push client (not served by any registry): it tells Intercom's
// pushes apart by their "receiver" extra; with no Intercom messenger here, their handling and the
// device token are only logged.
package io.intercom.android.sdk.push;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class IntercomPushClient {

    public boolean isIntercomPush(Bundle extras) {
        return extras != null && "intercom_sdk".equals(extras.getString("receiver"));
    }

    public void handlePush(Application application, Bundle extras) {
        Log.i("IntercomPushClient", "Intercom push not shown: " + extras.getString("uri"));
    }

    public void sendTokenToIntercom(Application application, String token) {
        Log.i("IntercomPushClient", "Intercom push token kept locally: " + token);
    }
}
