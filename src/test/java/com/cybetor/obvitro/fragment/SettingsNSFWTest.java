/*
 * Resets ApiStub, logs in, and adds SettingsNSFW to a bare FragmentActivity with commitNow, so its
 * view exists before any check. The checks cover three things: the bound safeMode field, the
 * starting mode, and a click on moderate mode, read after StartTest.settle.
 */
package com.cybetor.obvitro.fragment;

import android.support.v4.app.FragmentActivity;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.obvitro.stub.ApiStub;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A screen bound by a former ButterKnife 7 binder (now SettingsNSFW_ViewBinding) opens with its
 * rows bound and their clicks wired.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsNSFWTest extends ApiTest {

    @Test
    public void opensWithItsRowsBoundAndAClickSwitchesTheMode() throws Exception {
        ApiStub.reset();
        StartTest.logIn("anna@example.com", "secret1");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingsNSFW screen = new SettingsNSFW();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();

        // assertSame, not assertEquals: the field must hold the very view found by id in the
        // layout.
        assertSame(activity.findViewById(R.id.settings_mode_safe), screen.safeMode);
        assertTrue(screen.safeMode.isChecked());
        screen.moderateMode.performClick();
        StartTest.settle();
        assertTrue(screen.moderateMode.isChecked());
        assertFalse(screen.safeMode.isChecked());
    }
}
