/*
 * Drives the log-in and sign-up screen through its public entry points and checks what reaches the
 * saved account. submit starts the screen from a plain host activity and finds the visible
 * FragSignup page by the pager's fragment tag. It then fills every field and clicks send. shows
 * searches the window's views for an exact text. The sign-up test expects a saved new account with
 * a token and nickname. The wrong-password test expects the API's error text on screen and no
 * saved account.
 */
package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybetor.obvitro.fragment.FragSignup;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.Account;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.cybetor.obvitro.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older log-in screen: its sign-up and log-in forms against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginSignUpActivityTest extends ApiTest {

    /**
     * Set by submit and read afterwards by the tests, so submit must run first.
     */
    private LoginSignUpActivity activity;

    /** Opens the screen the way the content code does and fills and sends its visible form. */
    private void submit(boolean signUp, String email, String password) {
        // A bare Activity acts as the caller, so the intent that openSignUp or openLogin starts
        // can be captured and replayed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (signUp) LoginSignUpActivity.openSignUp(host, "test");
        else LoginSignUpActivity.openLogin(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        activity = Robolectric.buildActivity(LoginSignUpActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The tag is built from the pager and its current item, so the page actually on screen is
        // found.
        FragSignup form = (FragSignup) activity.getSupportFragmentManager()
                .findFragmentByTag(Tools.makeFragmentName(pager, pager.getCurrentItem()));
        // Guards that the entry point opened the matching form.
        assertEquals(signUp, form.isSignUp());
        View v = form.getView();
        ((TextView) v.findViewById(R.id.txtEmail)).setText(email);
        ((TextView) v.findViewById(R.id.txtPassword)).setText(password);
        ((TextView) v.findViewById(R.id.txtName)).setText("Dora Dean");
        ((TextView) v.findViewById(R.id.txtUsername)).setText("@dora");
        // Name and username are filled for log-in too, and the same btnSignup click submits either
        // form.
        v.findViewById(R.id.btnSignup).performClick();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string; partial matches
     * do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void signUpMakesAndSavesANewAccount() throws Exception {
        submit(true, "dora@example.com", "secret9");
        assertTrue(await(() -> Account.load(activity) != null));

        Account account = Account.load(activity);
        // The nickname is expected without the @ that was typed into the username field.
        assertEquals("dora", account.user.nickname);
        assertTrue(account.isNew);
        assertNotNull(account.access_token);
    }

    @Test
    public void aWrongPasswordShowsTheApiMessageAndSavesNothing() throws Exception {
        submit(false, "anna@example.com", "wrong-password");
        assertTrue(await(() -> shows(activity.getWindow().getDecorView(), "Wrong e-mail, nickname or password")));
        // A null from Account.load means nothing was saved.
        assertNull(Account.load(activity));
    }
}
