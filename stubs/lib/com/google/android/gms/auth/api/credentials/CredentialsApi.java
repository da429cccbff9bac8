// Stand-in for Google Play services' credentials API (not served here). The hint picker intent
// has the picker's action but nothing on the device answers it; its answer is a result intent
// with a Credential under "com.google.android.gms.credentials.Credential".
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class CredentialsApi {
    public static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.PICKER";

    public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
        Intent intent = new Intent(ACTION_HINT_PICKER).putExtra("accountTypes", request.accountTypes);
        return PendingIntent.getActivity(client.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
