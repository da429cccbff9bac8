/*
 * Drives a Facebook log-in through the SDK's Session. login opens or reuses the active session
 * with the read permissions gathered by addPermission, and a shared status callback sends each
 * opened state to opened. opened asks for any permissions still missing and, once none are
 * missing, fetches the Graph user and sends its id, token and expiry through send. Results of the
 * SDK's dialogs must be passed in through onActivityResult for the session to open or gain
 * permissions. Progress goes out through post: 0 at start, -1 on a closed session, an error or no
 * user.
 */
package com.obvitro.login;

import android.app.Activity;
import android.content.Intent;

import com.cybetor.obvitro.App;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Services;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Facebook log-in (type 1) through the Facebook SDK's session: once the session is open with the
 * asked permissions, the user's Facebook id and token go to /v2/auth/facebookLogin, or to
 * /v2/users/me/socialMedia/facebook when there is an account (whose services are then updated).
 */
public class FacebookLoginTask extends LoginTask {

    public static final List<String> SIGN_UP_READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends");
    public static final List<String> SETTINGS_READ_PERMISSIONS = Arrays.asList("public_profile", "user_friends");
    public static final List<String> PAGES_WRITE_PERMISSIONS = Arrays.asList("manage_pages", "publish_pages");

    /**
     * Kept free of repeats by addPermission; its order matters, since opened picks a publish or a
     * read request from the first missing entry.
     */
    private final ArrayList<String> permissions = new ArrayList<>();
    /**
     * Held weakly so the task does not keep the activity alive; opened and onActivityResult skip
     * their activity work once it is gone.
     */
    private WeakReference<Activity> activity;

    /**
     * Each grant of new permissions comes back here too, so opened runs again and repeats its
     * missing-permission check.
     */
    private final Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (state.isOpened() && exception == null) {
                opened(session);
            } else if (state.isClosed() || exception != null) {
                // Other states, such as one still opening, post nothing and wait for the next
                // call.
                post(-1);
            }
        }
    };

    FacebookLoginTask() {
        super(1);
    }

    /**
     * Merges in order, skipping repeats;
     * addPermission(SIGN_UP_READ_PERMISSIONS).addPermission(PAGES_WRITE_PERMISSIONS) gives five
     * entries, the three read ones first.
     */
    public FacebookLoginTask addPermission(List<String> permissions) {
        for (String permission : permissions) {
            if (!this.permissions.contains(permission)) this.permissions.add(permission);
        }
        return this;
    }

    public boolean needsPermission() {
        // With no open active session every gathered permission counts as missing, so this is true
        // whenever any were added.
        return !missing(Session.getActiveSession()).isEmpty();
    }

    public static void logoutNow() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    @Override
    public void login(Activity activity) {
        this.activity = new WeakReference<>(activity);
        post(0);
        Session session = Session.getActiveSession();
        // An already open session skips the log-in dialog and goes straight to the permission
        // check.
        if (session != null && session.isOpened()) {
            opened(session);
            return;
        }
        session = new Session(activity);
        Session.setActiveSession(session);
        // Opening for read takes only read permissions; publish ones are asked by opened once the
        // session is open.
        ArrayList<String> read = new ArrayList<>();
        for (String permission : permissions) {
            if (!Session.isPublishPermission(permission)) read.add(permission);
        }
        session.openForRead(new Session.OpenRequest(activity).setPermissions(read).setCallback(callback));
    }

    /** Asks for the permissions still missing, else hands the session to the API. */
    private void opened(final Session session) {
        List<String> missing = missing(session);
        Activity activity = this.activity == null ? null : this.activity.get();
        // When the activity is gone the missing permissions are not asked, and the log-in goes on
        // with those already granted.
        if (!missing.isEmpty() && activity != null) {
            Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(activity, missing).setCallback(callback);
            // The request kind follows the first missing permission only; the callback brings the
            // session back here, where the rest are checked again.
            if (Session.isPublishPermission(missing.get(0))) {
                session.requestNewPublishPermissions(request);
            } else {
                session.requestNewReadPermissions(request);
            }
            return;
        }
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // A null user means the "me" request gave no user, and the log-in ends as failed.
                if (user == null) {
                    post(-1);
                    return;
                }
                // The endpoint follows whether an account exists, the same check send uses to
                // choose linking or logging in; the expiry goes as epoch milliseconds.
                send(ObviTro.path(App.the().hasAccount() ? "/v2/users/me/socialMedia/facebook" : "/v2/auth/facebookLogin")
                        .param("fbUserId", user.getId())
                        .param("fbAccessToken", session.getAccessToken())
                        .param("expires", session.getExpirationDate().getTime())
                        .post());
            }
        }).executeAsync();
    }

    private List<String> missing(Session session) {
        ArrayList<String> missing = new ArrayList<>(permissions);
        // A closed or absent session grants nothing, so the whole gathered list is returned.
        if (session != null && session.isOpened()) missing.removeAll(session.getPermissions());
        return missing;
    }

    @Override
    protected void onLinked(String response) {
        try {
            Account account = App.the().account();
            // Replaces the account's services with the answer's "services" object before saving
            // the account.
            account.services = Services.fromJSON(new JSONObject(response).getJSONObject("services"));
            account.save();
        } catch (Exception e) {
            // the link stands on the server; the account shows it after its next check
        }
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        Activity activity = this.activity == null ? null : this.activity.get();
        // Every result is passed on whatever its request code; nothing happens once the activity
        // or the session is gone.
        if (session != null && activity != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
