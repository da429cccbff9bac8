/*
 * Decorates an activity so that, on a resume that follows a fresh creation of the home screen for
 * a new account, it opens the firstPhoto screen, gated by the SHOW_POST_ONBOARDING key and the
 * ab_skip_upload setting. When that branch is not taken, it may instead log an
 * onboarding_completed event, gated by the TRACK_ONBOARDING_COMPLETED key.
 */
package com.obvitro.activity;

import android.os.Bundle;

import com.cybetor.obvitro.AccountUtils;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.navi.Navigate;
import com.cybetor.obvitro.utils.Persistence;
import com.cybetor.obvitro.utils.Track;

public class FirstPhotoDecorator extends ActivityDeco {

    private static final String TRACK_ONBOARDING_COMPLETED = "com.cybetor.obvitro.MainActivity.key.trackOnboardingCompleted";
    private static final String SHOW_POST_ONBOARDING = "com.cybetor.obvitro.MainActivity.key.showPostOnboarding";

    private boolean justOpening;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // True only when the activity is created without saved state; a recreation from saved
        // state leaves it false, so the firstPhoto branch cannot run then.
        justOpening = savedInstanceState == null;
    }

    @Override protected void onResume() {
        // The && chain short-circuits, so the account is read only after hasAccount passes and the
        // SHOW_POST_ONBOARDING oneShot check runs only after the home and new-account checks pass.
        if( justOpening &&
                getDecorated().isHome() &&
                App.the().hasAccount() &&
                App.the().account().isNew &&
                Persistence.oneShot(SHOW_POST_ONBOARDING) &&
                ! AccountUtils.account().settings.ab_skip_upload
        ) {
            Navigate.from(getDecorated())
                    .requestCode(66)
                    .to("firstPhoto")
                    .noTransition()
                    .go();

        } else if( Persistence.oneShotFired(SHOW_POST_ONBOARDING) && Persistence.oneShot(TRACK_ONBOARDING_COMPLETED) ) {
            // Reached only when the first branch was not taken, SHOW_POST_ONBOARDING has already
            // fired, and the TRACK_ONBOARDING_COMPLETED oneShot check passes.
            Track.event("onboarding_completed");
        }
    }
}
