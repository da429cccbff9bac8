package com.cybetor.obvitro;

import android.os.Bundle;

import com.cybetor.obvitro.utils.OnboardingPrefs;
import com.obvitro.activity.DecoratedActivity;
import com.obvitro.router.Router;
import com.obvitro.ui.decorator.OnboardingWelcomeDecorator;
import com.squareup.otto.Subscribe;

/**
 * The onboarding: the intro pages with sign-up and log-in, the router's "onboarding" screen. A new
 * account that has not seen the intro yet gets it once ("onboarding.key.showOnlyOnboarding").
 */
public class OnboardingActivity extends DecoratedActivity {

    public static final String ROUTE = "onboarding";
    public static final String INTRO = "onboarding/welcome";

    private boolean showOnlyOnboarding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showOnlyOnboarding = getIntent().getBooleanExtra("onboarding.key.showOnlyOnboarding", false);
        // Started without a route: from Start the onboarding route is shown, from the home (a new
        // account) only its intro page, without the sign-in page.
        if (!getIntent().hasExtra(Router.KEY_PATH)) {
            getIntent().putExtras(Router.from(App.the()).outputFor(showOnlyOnboarding ? INTRO : ROUTE));
        }
        super.onCreate(savedInstanceState);
        if (showOnlyOnboarding) {
            OnboardingPrefs.shown();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (showOnlyOnboarding && bus != null) bus.register(this);
    }

    @Override
    protected void onStop() {
        if (showOnlyOnboarding && bus != null) bus.unregister(this);
        super.onStop();
    }

    /** The intro alone (no pager to turn): Get started ends it. */
    @Subscribe
    public void onGetStarted(OnboardingWelcomeDecorator.GetStarted tap) {
        finish();
    }
}
