/*
 * Runs a Google sign-in for the current activity and turns the server auth code into ObviTro
 * credentials. connect() turns on automatic resolution and starts the GoogleApiClient. A failure
 * that has a resolution opens the resolution activity under RC_SIGN_IN, and onActivityResult
 * connects again. Because the client asks for a server auth code, the library calls
 * onCheckServerAuthorization for scopes and then onUploadServerAuthCode, which links the account
 * or logs in through the ObviTro API. That step and each unrecoverable failure path run
 * postCallback, which ends the flow on the bus.
 */
package com.cybetor.obvitro.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.UiRunnable;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Service;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.squareup.otto.Bus;

import java.util.HashSet;
import java.util.Set;

/**
 * A headless {@link Fragment} that signs in with Google+ and uploads the
 * server auth code to ObviTro. A {@link DoneCallback} is posted on its
 * {@link com.squareup.otto.Bus Bus} when the flow ends.
 */
public class GooglePlusFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ServerAuthCodeCallbacks {

    /* Request code used to invoke sign in user interactions. */
    public static final int RC_SIGN_IN = 745;

    /**
     * Bundle keys that keep the two resolution flags across recreation; onSaveInstanceState writes
     * both and onCreate reads them back.
     */
    private static final String KEY_IS_RESOLVING = "is_resolving";
    private static final String KEY_SHOULD_RESOLVE = "should_resolve";

    private static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
    /**
     * Scopes the server must hold; onCheckServerAuthorization turns each string into a Scope.
     */
    private static final String[] OBVITRO_SCOPES_STRING = new String[]{"https://www.googleapis.com/auth/plus.login", "email"};
    private static final String TAG = "GPlusTask.TAG";

    private GoogleApiClient mGoogleApiClient;
    /**
     * Each instance has its own Bus, so callers must register with getBus() on the instance that
     * get returns.
     */
    private Bus bus = new Bus();

    /* Is there a ConnectionResult resolution in progress? */
    private boolean mIsResolving = false;

    /* Should we automatically resolve ConnectionResults when possible? */
    private boolean mShouldResolve = false;

    public Bus getBus() {
        return bus;
    }

    /**
     * Uses commit, which throws IllegalStateException once the activity has saved its state, and
     * which does not run the add at once.
     */
    public static GooglePlusFragment get(FragmentManager fm)
    {
        GooglePlusFragment f = (GooglePlusFragment) fm.findFragmentByTag(TAG);
        if (f == null)
        {
            f = new GooglePlusFragment();
            fm.beginTransaction().add(f, TAG).commit();
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the client and flags survive configuration changes; the restore below
        // matters only when the fragment itself is recreated.
        setRetainInstance(true);

        if (savedInstanceState != null) {
            mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
            mShouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
        }

        // The client is built but not connected here; connect() starts it, and
        // requestServerAuthCode sends the code to this fragment's callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(App.the())
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .requestServerAuthCode(WEB_CLIENT_ID, this)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart does not reconnect, so after a stop a sign-in must be started again with
        // connect().
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_RESOLVING, mIsResolving);
        outState.putBoolean(KEY_SHOULD_RESOLVE, mShouldResolve);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_SIGN_IN:
                // Only a successful resolution keeps automatic resolving on. After a cancel, the
                // reconnect's failure falls into the last branch of onConnectionFailed and ends
                // the flow.
                mShouldResolve = (resultCode == Activity.RESULT_OK);

                mIsResolving = false;
                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
                break;
        }
    }

    public void connect() {
        mShouldResolve = true;
        mGoogleApiClient.connect();
    }

    /**
     * Clears the default account and revokes access only while connected; otherwise it does
     * nothing.
     */
    public void disconnect() {
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    /* A helper method to resolve the current ConnectionResult error. */
    private void resolveSignInError(ConnectionResult result) {
        // While mIsResolving is true, onConnectionFailed makes no further resolution attempts;
        // onActivityResult clears it.
        if (result.hasResolution()) {
            try {
                Log.i(this, "Starting resolution activity");
                result.startResolutionForResult(getActivity(), RC_SIGN_IN);
                mIsResolving = true;
            } catch (IntentSender.SendIntentException e) {
                Log.e(this, "Sign in intent could not be sent.", e);
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mGoogleApiClient.connect();
            }
        } else {
            int errorCode = result.getErrorCode();
            // Without a resolution the flow ends here, so DoneCallback is posted before any error
            // dialog is shown.
            this.postCallback.run();
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), RC_SIGN_IN, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.w(this, "Google Play services resolution cancelled");
                        mShouldResolve = false;
                    }
                }).show();
            } else {
                String errorMsg = "Google Play services error could not be resolved: " + errorCode;
                Log.e(this, errorMsg);
                mShouldResolve = false;
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(this, "onConnected");

        // Connecting alone does not end the flow; onUploadServerAuthCode posts the DoneCallback.
        Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

        mShouldResolve = false;
        mIsResolving = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(this, "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());

        // API_UNAVAILABLE ends the flow at once. Any other failure is resolved only if connect()
        // asked for it and no resolution is running; every other case also ends the flow.
        if (result.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            // An API requested for GoogleApiClient is not available.
            Log.w(this, "API Unavailable.");
            this.postCallback.run();
        } else if (!mIsResolving && mShouldResolve) {
            resolveSignInError(result);
        } else {
            Log.w(this, "Already resolving.");
            this.postCallback.run();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection has been interrupted; reconnect.
        mGoogleApiClient.connect();
    }

    @Override
    public CheckResult onCheckServerAuthorization(String idToken, Set<Scope> scopeSet) {
        Log.i(this, "Checking if server is authorized.");
        HashSet<Scope> serverScopeSet = new HashSet<Scope>();
        for (String s : OBVITRO_SCOPES_STRING) {
            Log.i(this, "Server Scope: " + s);
            serverScopeSet.add(new Scope(s));
        }
        return CheckResult.newAuthRequiredResult(serverScopeSet);
    }

    @Override
    public boolean onUploadServerAuthCode(String idToken, final String serverAuthCode) {
        // With a signed-in account, the code links Google to it and marks the Google service
        // active locally. Without one, the code logs in and the returned account becomes the
        // current user. Failures are only logged, so DoneCallback is posted and true is returned
        // even when the upload failed.
        Account account = App.the().account();
        try {
            if (account != null) {
                ObviTro.path("/v2/users/me/socialMedia/google")
                        .with(App.the().account())
                        .paramEncoded("code", serverAuthCode)
                        .param("redirectUrl", "urn:ietf:wg:oauth:2.0:oob")
                        .post().sync().json();

                Service google = new Service();
                google.status = "active";
                App.the().account().services.google = google;
                App.the().account().save();

            } else {
                account = Account.fromAPI(
                        ObviTro.path("/v2/auth/googleLogin")
                                .paramEncoded("code", serverAuthCode)
                                .param("redirectUrl", "urn:ietf:wg:oauth:2.0:oob")
                                .post().sync().json(), null);
                App.the().setCurrentUser(account);
                App.the().account().save();
            }
        } catch (Exception e) {
            Log.e(this, "Failed to upload token to ObviTro", e);
        }
        this.postCallback.run();
        return true;
    }

    /**
     * Every path that ends the flow runs this single runnable, which posts a new DoneCallback.
     */
    private final UiRunnable postCallback = new UiRunnable(new Runnable() {
        @Override
        public void run() {
            bus.post(new DoneCallback());
        }
    });

    /**
     * Carries no data; it only marks that the flow has ended, whether it succeeded or not.
     */
    public class DoneCallback {

    }

}
