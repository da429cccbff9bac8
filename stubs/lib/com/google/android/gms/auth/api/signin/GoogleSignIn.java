// Stand-in for Google Sign-In (not served here). The sign-in intent has the real action but
// nothing on the device answers it; its answer is a result intent with the extras
// "serverAuthCode" (and "email"). Simpler than the real API: the account comes back directly
// (null when the answer has no code) instead of in a Task.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getSignedInAccountFromIntent(Intent data) {
        String code = data == null ? null : data.getStringExtra("serverAuthCode");
        return code == null ? null : new GoogleSignInAccount(code, data.getStringExtra("email"));
    }
}
