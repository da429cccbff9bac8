/*
 * Refreshes the signed-in account from the /v2/auth/ok endpoint only when stored markers say a
 * check is due. executeIfNeeded reads the recorded user id, check time and app version from shared
 * preferences, and starts the task only if one is missing or out of date. onSuccess rebuilds the
 * Account from the response JSON, makes it current, saves it and records the three markers again.
 */
package com.cybetor.obvitro.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.obvitro.mjolnir.PersistentRequest;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;

/**
 * ENDPOINT
 * /v2/auth/ok
 *
 *
 * CONDITIONS
 * If the stored uid hasn't been set or
 * If the stored uid doesn't correspond to App.the().account().user.id or
 * If checkTime was set 24h ago or
 * If App.mAppVersion changed
 *
 *
 * ON SUCCESS
 * Record uid
 * Record checkTime
 * Record version
 */
public class EE_OauthTask extends ObviTroTask {

    /**
     * One private preferences file holds the three markers that recordChange writes and
     * shouldExecute reads.
     */
    private final static String PREFS_NAME = "EE_OauthTask.pref",
            KEY_UID = "uid",
            KEY_CHECK = "checkTime",
            KEY_VERSION = "version";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in int before being widened to long.
     */
    private final static long CHECK_PERIOD = 24 * 60 * 60 * 1000;   // 24 hours in milliseconds

    public static void executeIfNeeded() {
        if (shouldExecute())
            new EE_OauthTask(true).start(App.the());
    }

    public EE_OauthTask() {
        super();
    }

    /**
     * The boolean only tells this constructor apart from the public no-argument one, and no HTTP
     * method is chosen here.
     */
    private EE_OauthTask(boolean ignore) {
        super();
        setRequestBuilder(ObviTro.path("/v2/auth/ok").with(App.the().account()));
    }

    @Override
    public void onSuccess(PersistentRequest request, Object data) {
        Account account = Account.fromAPI(request.jsonObject, App.the().account());
        App.the().setCurrentUser(account);
        App.the().account().save();
        recordChange(account);
    }

    private static boolean shouldExecute() {
        boolean result = false;

        // With no account, the result stays false and nothing runs.
        if (App.the().hasAccount()) {
            SharedPreferences pref = App.the().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String uid = pref.getString(KEY_UID, null);
            if (uid == null || TextUtils.isEmpty(uid)) {
                result = true;
            } else if (!uid.equals(App.the().account().user.id)) {
                result = true;
            } else {
                long check = pref.getLong(KEY_CHECK, 0);
                // A missing check time reads as 0, so the sum lies far in the past and the task
                // runs; a check recorded at t also runs again at t + 86,400,001 ms.
                if (check + CHECK_PERIOD < System.currentTimeMillis()) {
                    result = true;
                } else {
                    int version = pref.getInt(KEY_VERSION, 0);
                    // A missing version reads as 0 and forces a run, and so does any change in
                    // App.mAppVersion.
                    if (version == 0) {
                        result = true;
                    } else if (version != App.mAppVersion) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    private void recordChange(Account currentUser) {
        // A null account clears every marker, so the next shouldExecute finds no uid and runs
        // again.
        if (currentUser == null) {
            App.the().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        } else {
            SharedPreferences.Editor e = App.the().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            e.putString(KEY_UID, currentUser.user.id);
            e.putLong(KEY_CHECK, System.currentTimeMillis());
            e.putInt(KEY_VERSION, App.mAppVersion);
            e.apply();
        }
    }
}
