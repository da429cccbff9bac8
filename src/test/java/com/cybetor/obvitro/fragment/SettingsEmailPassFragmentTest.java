/*
 * Checks the e-mail and password form, hosted alone by StartTest.host, by logging in against the
 * server through ObviTro's login path rather than by reading the form. The helper type fills both
 * password fields together, and logIn returns the login reply. Each accepted change is polled with
 * StartTest.await, whose lambda turns a failing login into false so a not-yet-saved change does
 * not end the test.
 */
package com.cybetor.obvitro.fragment;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Changing the password: one shorter than six characters is refused on the device, a longer one
 * is saved on the server. A new e-mail address with a long top-level domain is saved too.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsEmailPassFragmentTest extends ApiTest {

    @Test
    public void aShortPasswordIsRefusedALongOneSaved() throws Exception {
        FragmentActivity activity = StartTest.host(new SettingsEmailPassFragment());
        type(activity, "abc");
        // Three characters is under the six the form needs, so the confirm button is disabled;
        // performClick still reaches its listener, which answers with the length-message toast.
        assertFalse(activity.findViewById(R.id.menu_item_confirm_button).isEnabled());
        activity.findViewById(R.id.menu_item_confirm_button).performClick();
        assertEquals(activity.getString(R.string.SignupEmailForm_dialog_password_length_message), ShadowToast.getTextOfLatestToast());
        // The old password must still log in after the refusal, showing the short one did not
        // replace it.
        assertNotNull(logIn("secret1"));

        type(activity, "longer1");
        activity.findViewById(R.id.menu_item_confirm_button).performClick();
        // Saving happens asynchronously, so the login with the new password is retried; an
        // exception from a login that is refused for now counts as false.
        assertTrue("the new password was not saved", StartTest.await(() -> {
            try {
                return logIn("longer1") != null;
            } catch (Exception notYet) {
                return false;
            }
        }));
    }

    @Test
    public void anEmailWithALongTopLevelDomainIsSaved() throws Exception {
        FragmentActivity activity = StartTest.host(new SettingsEmailPassFragment());
        ((EditText) activity.findViewById(R.id.settings_email_pw_email)).setText("anna@example.photography");
        activity.findViewById(R.id.menu_item_confirm_button).performClick();
        // The new address is checked by logging in with it and the unchanged password, so the
        // address with its long top-level domain must have been accepted and stored.
        assertTrue("the new address was not saved", StartTest.await(() -> {
            try {
                return ObviTro.path("/v2/auth/login").param("username", "anna@example.photography")
                        .param("password", "secret1").post().sync().json() != null;
            } catch (Exception notYet) {
                return false;
            }
        }));
    }

    /**
     * Puts the same text in the password and its confirmation, so only the length rule, never a
     * mismatch, decides whether the form accepts it.
     */
    private static void type(FragmentActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.settings_email_pw_password)).setText(password);
        ((EditText) activity.findViewById(R.id.settings_email_pw_password_confirm)).setText(password);
    }

    /**
     * Logs the test account in with the given password and returns the JSON reply; a refused login
     * surfaces as an exception, which the callers' catch blocks expect.
     */
    private static JSONObject logIn(String password) throws Exception {
        return ObviTro.path("/v2/auth/login").param("username", "anna@example.com").param("password", password)
                .post().sync().json();
    }
}
