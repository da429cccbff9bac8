/*
 * Hosts SettingsSharingFragment alone in a bare FragmentActivity for a given account, links or
 * unlinks a sharing service, and checks that service's status string in the server's auth reply.
 * open resets ApiStub, logs in, commits the fragment with commitNow and idles the main looper. The
 * rows therefore exist, and work posted at start has run, before a test taps them. The two tests
 * log in as different accounts: one links Google, the other unlinks an already linked Twitter.
 */
package com.cybetor.obvitro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.R;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiStub;
import com.obvitro.stub.ApiTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sharing services screen: Google links through its sign-in and the server; a linked
 * service is unlinked after the question.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSharingFragmentTest extends ApiTest {

    private static FragmentActivity open(String email, String password) throws Exception {
        ApiStub.reset();
        StartTest.logIn(email, password);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsSharingFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads the services object from a fresh auth reply; each service is keyed by name and carries
     * a status string, "active" or "inactive" as compared here.
     */
    private static JSONObject services() throws Exception {
        return ObviTro.path("/v2/auth/ok").with(App.the().account()).sync().json().getJSONObject("services");
    }

    @Test
    public void googleLinksThroughTheServer() throws Exception {
        FragmentActivity activity = open("anna@example.com", "secret1");
        activity.findViewById(R.id.settings_sharing_gplus).performClick();
        // the sign-in stand-in sends its code from a thread of its own, so the request may not be queued yet
        assertTrue(StartTest.await(() -> activity.findViewById(R.id.settings_sharing_gplus).isSelected()));
        // Once the row shows as selected, the server must already report the link as active.
        assertEquals("active", services().getJSONObject("google").getString("status"));
    }

    @Test
    public void aLinkedServiceIsUnlinked() throws Exception {
        FragmentActivity activity = open("ben@example.com", "secret2");
        // Tapping a linked service asks first; the looper idle shows that dialog so its positive
        // button can confirm the unlink.
        activity.findViewById(R.id.settings_sharing_twitter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the unlink request finish before the status is read.
        StartTest.settle();
        assertEquals("inactive", services().getJSONObject("twitter").getString("status"));
    }
}
