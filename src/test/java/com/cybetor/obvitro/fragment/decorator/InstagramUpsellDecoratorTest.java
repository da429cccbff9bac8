/*
 * Logs in on a freshly reset API stub, launches the home and switches its pager to page 3. It then
 * finds the visible "yes" text in the window, clicks it and checks that the next started activity
 * is the Instagram import screen.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.obvitro.stub.ApiStub;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The home offers the Instagram import once, on its own-profile page; its "yes" opens the import. */
@RunWith(RobolectricTestRunner.class)
public class InstagramUpsellDecoratorTest extends ApiTest {

    @Test
    public void theOwnProfilePageOffersTheImport() throws Exception {
        ApiStub.reset();
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        // Idling the main looper for a second runs the work posted after the page change, so the
        // offer is in the view tree before the search starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View yes = withText(home.getWindow().getDecorView(), home.getString(R.string.action_yes));
        assertNotNull("no snackbar on the own profile", yes);
        yes.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("com.cybetor.obvitro.InstagramImportActivity", intent.getComponent().getClassName());
    }

    /**
     * Depth-first search from v: returns the first shown TextView whose text equals text ignoring
     * case, or null. A hidden match is passed over and the search carries on through the other
     * children.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equalsIgnoreCase(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
