package com.cybetor.obvitro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.fragment.UserAgreementFragment;

import java.io.IOException;

/**
 * The state of the outside reporting services (crash reports, support chat): none is started in
 * this app, so their flags stay false and what would go to them is dropped.
 */
public class BlackBox {

    public static boolean crashlyticsInitialized;
    public static boolean intercomInitialized;

    /** Throws when the app may not go online (user agreement) or has no network. */
    public static void assertInternet() throws Exception {
        if (!UserAgreementFragment.canIntoInternetz()) {
            throw new IllegalStateException("the user agreement is not given yet");
        }
        ConnectivityManager cm = (ConnectivityManager) App.the().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) throw new IOException("no network");
    }
}
