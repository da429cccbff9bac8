/*
 * Drives the Google log-in through LoginFactory. Before each test, the login from
 * LoginFactory.get(7) is started on a Robolectric activity and must launch the sign-in intent,
 * while a subscriber on LoginFactory's bus records every LoginTask.State value. Each test then
 * feeds a result back through LoginFactory.onActivityResult with GoogleLoginTask.REQUEST_CODE, and
 * awaitEnd waits for state 3 or -1. On success, a listener on App.queue captures the reply to the
 * login request so it can be parsed as an Account.
 */
package com.obvitro.login;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.StartTest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.sdk.Account;
import com.obvitro.stub.ApiTest;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google log-in as the log-in screens run it: up to the sign-in stand-in's answer, then the API.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ApiTest {

    private final List<Integer> states = new ArrayList<>();
    /**
     * Kept in a field so awaitEnd can unregister the same object that startGoogleLogin registered.
     */
    private final Object stateListener = new Object() {
        @Subscribe
        public void on(LoginTask.State state) {
            states.add(state.state);
        }
    };
    private Activity activity;

    @Before
    public void startGoogleLogin() {
        LoginFactory.getBus().register(stateListener);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginFactory.get(7).login(activity);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    private void awaitEnd() throws Exception {
        StartTest.await(() -> states.contains(3) || states.contains(-1));
        // Unregistering once the login ends stops this instance's listener from recording states
        // in later tests, since the bus comes from a static accessor.
        LoginFactory.getBus().unregister(stateListener);
    }

    @Test
    public void theSignInAnswerLogsInThroughTheApi() throws Exception {
        final String[] answer = new String[1];
        App.queue.registerListener(new ObservableRequestQueue.Listener() {
            @Override
            public void onStatusUpdate(Request request, int status, Object result) {
                // Keeps the result of the request tagged LoginTask.REQUEST_TAG when its status is
                // 2; other requests on the shared queue are ignored.
                if (LoginTask.REQUEST_TAG.equals(request.getTag()) && status == 2) answer[0] = (String) result;
            }
        });
        // Answers as the sign-in activity would, with RESULT_OK and a "serverAuthCode" extra.
        LoginFactory.onActivityResult(GoogleLoginTask.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("serverAuthCode", "google-code-1"));
        awaitEnd();

        // Reads the last recorded state, since every state before it is recorded too.
        assertEquals(3, (int) states.get(states.size() - 1));
        assertTrue(Account.fromAPI(new JSONObject(answer[0]), null).isSignedIn());
    }

    @Test
    public void aCancelledSignInEndsTheLogin() throws Exception {
        // A cancelled result with no data intent.
        LoginFactory.onActivityResult(GoogleLoginTask.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        awaitEnd();

        assertEquals(-1, (int) states.get(states.size() - 1));
    }
}
