/*
 * Opens the sharing page inside a full SettingsActivity, taps the Twitter row, and fills the
 * popup's name and password before confirming. linkTwitter holds these shared steps. One test
 * passes a password and waits for the server to report the service active; the other passes an
 * empty password and waits for any toast. The popup's form is found as the parent of the first
 * EditText in its window's view tree.
 */
package com.cybetor.obvitro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.SettingsActivity;
import com.cybetor.obvitro.StartTest;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiStub;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Twitter is linked from the sharing settings with its name and password (xAuth through the API); a failure is told. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSharingLinkPopupTest extends ApiTest {

    @Test
    public void twitterLinksWithNameAndPassword() throws Exception {
        linkTwitter("pw");
        assertTrue(StartTest.await(() -> "active".equals(ObviTro.path("/v2/auth/ok").with(App.the().account()).sync().json()
                .getJSONObject("services").getJSONObject("twitter").getString("status"))));
    }

    @Test
    public void failedLinkIsTold() throws Exception {
        // With an empty password the link fails, and the test only requires that some toast
        // appears, whatever its text.
        linkTwitter("");
        assertTrue(StartTest.await(() -> ShadowToast.getTextOfLatestToast() != null));
    }

    private static void linkTwitter(String password) throws Exception {
        ApiStub.reset();
        StartTest.logIn("cleo@example.com", "secret3");
        // Built without an intent, the activity shows the list with the sharing row that is tapped
        // next.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_sharing).performClick();
        // Running the pending transaction and idling attach the sharing page before its Twitter
        // row is looked up.
        settings.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.settings_sharing_twitter).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        // The form is the parent of the first EditText found; the name and password are then taken
        // as its children 0 and 1.
        ViewGroup form = (ViewGroup) firstEditText(popup.getWindow().getDecorView()).getParent();
        ((EditText) form.getChildAt(0)).setText("cleo");
        ((EditText) form.getChildAt(1)).setText(password);
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search in child order: returns the view itself if it is an EditText, else the
     * first match among its descendants, or null when there is none, as for a leaf that is not an
     * EditText.
     */
    private static EditText firstEditText(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
