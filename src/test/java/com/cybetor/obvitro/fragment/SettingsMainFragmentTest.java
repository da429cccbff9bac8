/*
 * Opens the settings the way the home does, by firing the settings action on the home's toolbar
 * menu and building SettingsActivity from the intent the home started. It then exercises rate,
 * log-out and account deletion. openSettings and logOut are public static, so other tests can
 * follow the same route, and click idles the main looper after each tap so posted work and dialogs
 * exist before the next step. Outcomes are judged through App.the().hasAccount() and a login
 * against the server.
 */
package com.cybetor.obvitro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.SettingsActivity;
import com.cybetor.obvitro.StartTest;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the own profile's menu in the home, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMainFragmentTest extends ApiTest {

    /**
     * The login comes first so StartTest.launch starts the home for that account.
     */
    private static SettingsActivity openSettings() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        return openSettings(StartTest.launch());
    }

    /** The own profile's menu opens the settings, as the home starts them. */
    public static SettingsActivity openSettings(Activity home) throws Exception {
        ProfileTest.aSecondLater();
        // performIdentifierAction returns true only when the item was found and its action ran, so
        // this fails if the toolbar has no settings item.
        assertTrue(ProfileTest.toolbarWith(home.getWindow().getDecorView(), R.id.menu_item_settings)
                .getMenu().performIdentifierAction(R.id.menu_item_settings, 0));
        // Robolectric only records the intent the home started; the settings activity is then
        // built and set up from that same intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Idling the main looper after the click runs what the click posted, such as a fragment
     * transaction or showing a dialog.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rate opens the store page; log-out, once confirmed, ends the account on the device. */
    @Test
    public void rateAndLogOut() throws Exception {
        SettingsActivity settings = openSettings();
        click(settings, R.id.settings_rate);
        // Only the started intent's data is checked; the store page itself is never opened.
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details"));

        logOut(settings);
        assertFalse(App.the().hasAccount());
    }

    /** Log out, confirmed in its dialog. */
    public static SettingsActivity logOut(SettingsActivity settings) {
        // In the log-out dialog the negative button is the one that confirms; the looper is idled
        // afterwards so the account is gone before the caller checks.
        click(settings, R.id.settings_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Deleting the account from the e-mail and password screen deletes it on the server and logs out. */
    @Test
    public void deleteAccount() throws Exception {
        SettingsActivity settings = openSettings();
        click(settings, R.id.settings_email_pw);
        // The tap on the e-mail and password row queues a fragment transaction; running it puts
        // the delete button in the view tree before it is looked up.
        settings.getSupportFragmentManager().executePendingTransactions();
        click(settings, R.id.settings_email_pw_delete_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs in the background, so the test waits for the device account to go before
        // it asks the server.
        assertTrue(StartTest.await(() -> !App.the().hasAccount()));
        // A login with the old credentials must now throw; reaching fail means the server still
        // accepts the account, and the empty catch is the passing path.
        try {
            ObviTro.path("/v2/auth/login").param("username", "anna@example.com").param("password", "secret1").post().sync().json();
            fail("the deleted account still logs in");
        } catch (Exception refused) {
        }
    }
}
