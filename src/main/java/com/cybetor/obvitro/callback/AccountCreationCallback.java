/*
 * Restarts the app with a custom transition when the stored account changes to a signed-in one,
 * but only while an activity is held. onStart must run before onStop, because onStop unregisters
 * against the activity that onStart saved and then drops it.
 */
package com.cybetor.obvitro.callback;

import android.app.Activity;
import android.content.SharedPreferences;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.Persistence;
import com.obvitro.sdk.Account;

/**
 * Restarts the app when the stored account changes to one that exists and reports isSignedIn(); it
 * listens only between onStart and onStop.
 */
public class AccountCreationCallback implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String DEBOUNCE = Persistence.key(AccountCreationCallback.class, "DEBOUNCE");

    private Activity activity;

    public void onStart(Activity a) {
        activity = a;
        Account.registerListener(a, this);
    }

    public void onStop() {
        Account.unregisterListener(activity, this);
        activity = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The Debounce.d check under this class's key with 3000L runs first; the null check after
        // it ignores any change that arrives once onStop has cleared the activity.
        if(Debounce.d(DEBOUNCE, 3000L)) return;
        if(activity == null) return;

        if (App.the().hasAccount() && App.the().account().isSignedIn()) {
            // restart
            App.restart(activity);
            activity.overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
        }
    }
}
