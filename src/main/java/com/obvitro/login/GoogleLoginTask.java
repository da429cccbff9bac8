/*
 * Runs a Google sign-in. login posts 0 and starts the sign-in activity, asking for the email and a
 * server auth code. onActivityResult keeps only results with REQUEST_CODE, reads the signed-in
 * account and sends its code through send, which posts 1 and then 3 or -1. A cancelled or failed
 * sign-in posts -1.
 */
package com.obvitro.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.cybetor.obvitro.App;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obvitro.sdk.ObviTro;

/**
 * Google sign-in (type 7): the sign-in answer's server auth code goes to /v2/auth/googleLogin, or
 * to /v2/users/me/socialMedia/google when there is an account.
 */
public class GoogleLoginTask extends LoginTask {

    /**
     * Marks this task's sign-in result so onActivityResult ignores results meant for others.
     */
    public static final int REQUEST_CODE = 9007;
    private static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    /** For callers written against the Kotlin companion. */
    public static final Companion Companion = new Companion();

    /**
     * Delegates to the static check so both call styles give the same answer.
     */
    public static class Companion {
        public boolean isGooglePlayServicesAvailable() {
            return GoogleLoginTask.isGooglePlayServicesAvailable();
        }
    }

    public static boolean isGooglePlayServicesAvailable() {
        // Only SUCCESS counts; any other result from Play services means unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(App.the()) == ConnectionResult.SUCCESS;
    }

    GoogleLoginTask() {
        super(7);
    }

    @Override
    public void login(Activity activity) {
        post(0);
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(WEB_CLIENT_ID)
                .requestEmail()
                .build();
        try {
            activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // With no activity to handle the sign-in intent, the log-in fails at once.
            post(-1);
        }
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return;
        // A result other than RESULT_OK is treated like a missing account.
        GoogleSignInAccount account = resultCode == Activity.RESULT_OK ? GoogleSignIn.getSignedInAccountFromIntent(data) : null;
        if (account == null) {
            post(-1);
            return;
        }
        send(ObviTro.path(App.the().hasAccount() ? "/v2/users/me/socialMedia/google" : "/v2/auth/googleLogin")
                .paramEncoded("code", account.getServerAuthCode())
                .param("redirectUrl", "urn:ietf:wg:oauth:2.0:oob")
                .post());
    }
}
