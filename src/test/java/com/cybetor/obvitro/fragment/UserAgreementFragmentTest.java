/*
 * Marks the app as a system install by setting FLAG_SYSTEM on its ApplicationInfo, then launches
 * the home for a logged-in account. It checks that UserAgreementFragment.canIntoInternetz() stays
 * false until the agreement dialog's positive button is pressed and the app settles. The flag is
 * cleared in finally, so a failed assertion does not leave the app marked as a system install for
 * the rest of the run.
 */
package com.cybetor.obvitro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cybetor.obvitro.StartTest.launch;
import static com.cybetor.obvitro.StartTest.logIn;
import static com.cybetor.obvitro.StartTest.settle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user agreement that a preinstalled (system) copy of the app asks for before it goes online. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementFragmentTest extends ApiTest {

    @Test
    public void aPreinstalledAppAsksAtStartAndGoesOnlineOnceAccepted() throws Exception {
        ApplicationInfo info = App.the().getApplicationInfo();
        info.flags |= ApplicationInfo.FLAG_SYSTEM;
        try {
            logIn("anna@example.com", "secret1");
            MainActivity home = (MainActivity) launch();
            assertFalse(UserAgreementFragment.canIntoInternetz());

            // The agreement is looked up by the tag "UserAgreementFragment", and its dialog is
            // cast to AlertDialog to reach the positive button.
            UserAgreementFragment agreement = (UserAgreementFragment) home.getSupportFragmentManager().findFragmentByTag("UserAgreementFragment");
            ((AlertDialog) agreement.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertTrue(UserAgreementFragment.canIntoInternetz());
        } finally {
            info.flags &= ~ApplicationInfo.FLAG_SYSTEM;
        }
    }
}
