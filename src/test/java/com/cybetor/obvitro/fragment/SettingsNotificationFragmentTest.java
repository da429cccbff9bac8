/*
 * Switches one push flag off in SettingsNotificationFragment, removes the fragment with commitNow,
 * then reads the account's settings back from the server's auth reply. Leaving the screen is what
 * sends the flags in this flow, so the check polls until the flag reads false and then confirms
 * that a neighbouring flag stayed true.
 */
package com.cybetor.obvitro.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.StartTest;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiStub;
import com.obvitro.stub.ApiTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
/**
 * A notification flag switched off on the settings screen reaches the server as off when the
 * screen is left; the other flags stay as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsNotificationFragmentTest extends ApiTest {

    @Test
    public void aFlagSwitchedOffIsSentAsOff() throws Exception {
        ApiStub.reset();
        StartTest.logIn("anna@example.com", "secret1");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingsNotificationFragment screen = new SettingsNotificationFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();

        // The fragment's root view is the ListView itself; the row is made by the adapter with
        // getView(1, null, list) rather than taken from the list's children, and its first child
        // is what gets clicked.
        ListView list = (ListView) screen.getView();
        // row 1 is the first push flag, "like"
        ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0).performClick();
        activity.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();

        // The result of await is not asserted; the getBoolean checks below fail on their own if
        // the flag never changed.
        StartTest.await(() -> !serverSettings().getBoolean("push_photo_like"));
        JSONObject settings = serverSettings();
        assertFalse(settings.getBoolean("push_photo_like"));
        assertTrue(settings.getBoolean("push_photo_comment"));
    }

    /**
     * Fetches a fresh auth reply on every call, so each poll sees the currently stored settings.
     */
    private static JSONObject serverSettings() throws Exception {
        return ObviTro.path("/v2/auth/ok").with(App.the().account()).sync().json().getJSONObject("settings");
    }
}
