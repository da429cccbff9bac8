package com.obvitro.base;

import android.app.Application;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Log;

/**
 * The application as the shared modules see it: App.delegate() is the running app
 * (com.cybetor.obvitro.App, which extends this class) and answers the settings they ask for.
 */
public class App extends Application {

    private static App delegate;

    public static App delegate() {
        return delegate;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        delegate = this;
    }

    /** The onboarding that follows a sign-up: "photo_picker" or "market". */
    public String getOnboarding() {
        return getString(R.string.onboarding_flow);
    }

    public boolean getHide_search_bar() {
        return getResources().getBoolean(R.bool.hide_search_bar);
    }

    /** An error that was caught so the app goes on; it is reported to the log. */
    public void onSafeCalled(Throwable throwable) {
        Log.crash("onSafeCalled", throwable);
    }
}
