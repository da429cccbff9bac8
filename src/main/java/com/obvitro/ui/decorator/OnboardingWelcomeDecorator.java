/*
 * Shows the onboarding welcome screen with a login link and a get-started button. A tap on
 * get-started calls Debounce.d with the "get_started" key and posts a GetStarted event on the
 * context's bus, carrying the tapped view.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.bus.BusService;
import com.obvitro.ui.util.NavigationTap;
import com.squareup.otto.Bus;

public class OnboardingWelcomeDecorator extends BindableDeco implements Deco.InstigateGetLayoutId {

    @BindView(R.id.onboarding_login)
    View login;

    @Override
    public int getLayoutId() {
        return R.layout.screen_onboarding_welcome;
    }

    @Override
    public void onTakeView(View view, Bundle savedInstanceStateBundle) {
        super.onTakeView(view, savedInstanceStateBundle);

        // Ties the login view to the "login" navigation target.
        NavigationTap.link(login, "login");
    }

    @OnClick(R.id.onboarding_start)
    public void onTapGetStarted(View view) {
        // The result is ignored; the call only touches the key that
        // OnboardingPagesDecorator.onPageSelected also checks.
        Debounce.d("get_started", 500);

        Bus bus = BusService.get(view.getContext());
        // With no bus for this context, the tap posts nothing.
        if (bus != null) {
            bus.post(new GetStarted(view));
        }
    }


    /**
     * Event that carries the view that was tapped.
     */
    public static class GetStarted {
        public View view;

        public GetStarted(View view) {
            this.view = view;
        }
    }
}
