package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybetor.obvitro.navi.Navigate;

/**
 * The launcher: with an account it opens the home (Navigate.HOME_ACTIVITY, MainActivity) as a
 * plain launch, without one the onboarding with its sign-up and log-in. It shows nothing itself.
 */
public class Start extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.the().hasAccount()) {
            startActivity(new Intent().setClassName(this, Navigate.HOME_ACTIVITY));
        } else {
            startActivity(new Intent(this, OnboardingActivity.class));
        }
        finish();
    }
}
