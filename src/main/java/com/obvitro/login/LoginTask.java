package com.obvitro.login;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cybetor.obvitro.App;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.RequestBuilder;

/**
 * Logs in with an outside service (type 1 Facebook, 7 Google), then hands the service's answer to
 * the API: with an account the service is linked to it, without one the API logs in with it (a
 * request tagged {@link #REQUEST_TAG}, which the log-in screens watch on App.queue). Its progress
 * goes out on {@link LoginFactory#getBus()} as {@link State}s.
 */
public abstract class LoginTask {

    public static final String REQUEST_TAG = "FragSignup.REQUEST_TAG";

    /**
     * state: 0 started, 1 the service answered and the API is asked, 3 done, -1 failed or
     * cancelled.
     */
    public static class State {
        public final int type;
        public final int state;

        public State(int type, int state) {
            this.type = type;
            this.state = state;
        }
    }

    protected final int type;

    protected LoginTask(int type) {
        this.type = type;
    }

    public abstract void login(Activity activity);

    abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected void post(int state) {
        LoginFactory.getBus().post(new State(type, state));
    }

    /**
     * Sends the service's answer to the API; the log-in request (no account yet) carries
     * REQUEST_TAG. Done is state 3 (after onLinked for a link), a failure state -1.
     */
    protected void send(final RequestBuilder rb) {
        final boolean link = App.the().hasAccount();
        MjolnirRequest<String> request = new MjolnirRequest<String>(rb.with(link ? App.the().account() : null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (link) {
                            onLinked(response);
                        }
                        post(3);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        post(-1);
                    }
                });
        if (!link) {
            request.setTag(REQUEST_TAG);
        }
        post(1);
        App.queue.add(request);
    }

    /**
     * The API's answer to linking the service to the current account.
     */
    protected void onLinked(String response) {
    }
}
