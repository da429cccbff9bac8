/*
 * Fetches a web token through the shared request queue, appends it to the url argument as query
 * parameter "a", and posts the result as a UrlLoaderDecorator.LoadUrl event. A token kept in saved
 * state is reused instead of being fetched again, and a request already in flight under the shared
 * tag is not duplicated. Queue status callbacks are registered only while the view exists. A
 * failed fetch pops the fragment off the back stack.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.navi.DeviceNavigation;
import com.cybetor.obvitro.widgets.Advice;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.sdk.ObviTro;
import com.squareup.otto.Bus;

/**
 * Fetches a web token and posts the url with the token appended for {@link UrlLoaderDecorator} listeners.
 *
 */
public class WebTokenDecorator extends Decorator implements DeviceNavigation, ObservableRequestQueue.Listener {

    private static final String KEY_TOKEN = WebTokenDecorator.class.getCanonicalName() + ".key.token";
    /**
     * Static, so every instance shares this tag; isOngoing and cancelAll therefore match token
     * requests from any WebTokenDecorator.
     */
    private static final Object TOKEN_REQUEST_TAG = new Object();
    private String originalUrl;
    private String token;
    private Bus bus;
    private Fragment fragment;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        this.fragment = fragment;
        originalUrl = fragment.getArguments().getString("NavigationIntent.key.url");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        App.queue.registerListener(this);

        bus = BusService.get(view.getContext());

        // re-create url
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_TOKEN)) {
            token = savedInstanceState.getString(KEY_TOKEN);

            if (token != null) {
                postUrl();
                return;
            }
        }

        // fetch token directly from our api
        if (token == null && !isOngoing()) {
            MjolnirRequest request = (MjolnirRequest) ObviTro.path("/v2/auth/webToken").with(App.the().account()).post()
                .objectOf(com.obvitro.mjolnir.oauth.Auth.class).build();
            request.setTag(TOKEN_REQUEST_TAG);
            App.queue.add(request);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null or empty token is not saved, so restoration falls back to fetching.
        if (!TextUtils.isEmpty(token)) {
            outState.putString(KEY_TOKEN, token);
        }
    }

    @Override
    public void onDestroyView() {
        App.queue.unregisterListener(this);
        // postUrl checks this field, so no LoadUrl is posted once the view is gone.
        bus = null; // so that loading won't happen
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.fragment = null;
    }

    private boolean isOngoing() {
        boolean found = false;
        for (Request r : App.queue.ongoing())
            if (itsMe(r.getTag())) {
                found = true;
                break;
            }

        return found;
    }

    private boolean itsMe(Object tag) {
        return TOKEN_REQUEST_TAG.equals(tag);
    }

    @Override
    public void onStatusUpdate(Request request, int state, Object data) {
        if (itsMe(request.getTag())) {
            switch (state) {
                // State 1 carries a Throwable; it is reported, and the back stack is popped if the
                // activity is still reachable.
                case 1:
                    Advice.AcidCat().throwsUp((Throwable) data);

                    FragmentActivity activity = fragment == null ? null : fragment.getActivity();
                    if(activity != null) {
                        activity.getSupportFragmentManager().popBackStack();
                    }
                    break;
                case 2:
                    // State 2 acts only on an Auth payload; any other payload is ignored.
                    if (data instanceof com.obvitro.mjolnir.oauth.Auth) {
                        com.obvitro.mjolnir.oauth.Auth auth = (com.obvitro.mjolnir.oauth.Auth) data;
                        token = auth.access_token;
                        postUrl();
                    }
                    break;
            }
        }
    }

    private void postUrl() {
        if (bus != null) {
            // For example, a url whose query is x=1 gains &a= followed by the token, encoded by
            // Uri.Builder.
            String loadableUrl = Uri.parse(originalUrl).buildUpon()
                .appendQueryParameter("a", token)
                .build().toString();
            bus.post(new UrlLoaderDecorator.LoadUrl(loadableUrl));
        }
    }

    @Override
    public boolean onUpNavigationPressed() {
        // Leaving the screen cancels any pending token request; returning false does not consume
        // the navigation event.
        App.queue.cancelAll(TOKEN_REQUEST_TAG);
        return false;
    }

    @Override
    public boolean onBackPressed() {
        App.queue.cancelAll(TOKEN_REQUEST_TAG);
        return false;
    }
}
