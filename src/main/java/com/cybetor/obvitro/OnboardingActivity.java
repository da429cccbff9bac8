package com.cybetor.obvitro;

import android.os.Bundle;

import com.cybetor.obvitro.utils.OnboardingPrefs;
import com.obvitro.activity.DecoratedActivity;
import com.obvitro.router.Router;

/**
 * The onboarding: the intro pages with sign-up and log-in, the router's "onboarding" screen. A new
 * account that has not seen the pages yet gets them once ("onboarding.key.showOnlyOnboarding").
 */
public class OnboardingActivity extends DecoratedActivity {

    public static final String ROUTE = "onboarding";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Started without a route (from Start or the home): the onboarding route is shown.
        if (!getIntent().hasExtra(Router.KEY_PATH)) {
            getIntent().putExtras(Router.from(App.the()).outputFor(ROUTE));
        }
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("onboarding.key.showOnlyOnboarding", false)) {
            OnboardingPrefs.shown();
        }
    }
}
