package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: with an account it opens the home (MainActivity), without one the onboarding with
 * its sign-up and log-in. It shows nothing itself.
 */
public class Start extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<? extends Activity> next = App.the().hasAccount() ? MainActivity.class : OnboardingActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
