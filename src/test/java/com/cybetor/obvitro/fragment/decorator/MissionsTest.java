/*
 * Tests the missions screens by opening MainActivity with a navigation bundle in its launch intent
 * and reading its views by id. The account is logged in before each test, because both open and
 * mission use App.the().account(). The list test taps a row and checks the content fragment's
 * arguments and the detail texts. One detail test checks that a mission past its deadline reads
 * "ended". The last presses send, then the gallery button, and checks that the mission's title
 * rides along in the extras of the activity started for a result.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.cybetor.obvitro.StartTest.logIn;
import static com.cybetor.obvitro.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The missions list, a mission's details (its header and its deadline) and sending a photo to it. */
@RunWith(RobolectricTestRunner.class)
public class MissionsTest extends ApiTest {

    @Before
    public void logInAnna() throws Exception {
        logIn("anna@example.com", "secret1");
    }

    @Test
    public void missionsListTapOpensTheMissionsDetails() throws Exception {
        MainActivity home = open(NavigationIntent.getMissions());
        View title = find(home.findViewById(R.id.content), "Colours of Autumn");
        assertNotNull(title);

        // After the list has had a second to settle, the title's grandparent is taken as its row
        // and that row's backdrop is clicked, so the tap hits the row of the mission that was
        // found by name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((View) title.getParent().getParent()).findViewById(R.id.mission_backdrop).performClick();
        settle();

        // The fragment now in R.id.content must have been opened with navigation type 27 in its
        // arguments.
        assertEquals(27, home.getSupportFragmentManager().findFragmentById(R.id.content).getArguments().getInt("NavIntent.key.type"));
        assertEquals("Colours of Autumn", text(home, R.id.title));
        assertEquals("by Photo Team", text(home, R.id.subtitle));
        // Only the ending is checked, so the test does not depend on how many days the count
        // shows.
        assertTrue(text(home, R.id.mission_time).endsWith("days left"));
        assertTrue(text(home, R.id.mission_description).contains("Show us the colours of autumn where you live."));
    }

    @Test
    public void missionPastItsDeadlineReadsEnded() throws Exception {
        // m2 is fetched from the stub and its bundle is passed in, so the detail screen opens
        // directly without going through the list.
        MainActivity home = open(NavigationIntent.getMission(mission("m2")));

        assertEquals("Summer Nights", text(home, R.id.title));
        assertEquals("ended", text(home, R.id.mission_time));
    }

    @Test
    public void sendButtonOpensTheCameraForTheMission() throws Exception {
        MainActivity home = open(NavigationIntent.getMission(mission("m1")));
        home.findViewById(R.id.mission_send_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.screen_layout_camera_layout_button_gallery).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The gallery is started for a result. The mission sits in a nested bundle under
        // "next_activity_extra_bundle" as a string, and that string must contain the title.
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertTrue(next.getBundleExtra("next_activity_extra_bundle").getString("PhotoProcessStart.key.mission").contains("Colours of Autumn"));
    }

    /** The home opened on a screen, as a tap or a notification opens it. */
    static MainActivity open(Bundle screen) throws Exception {
        // The screen bundle travels under the navigation bundle key. setup() takes the activity
        // through create, start and resume, and StartTest.settle() runs before the home is
        // returned.
        Intent intent = new Intent(App.the(), MainActivity.class).putExtra("NavigationIntent.key.navigationIntentBundle", screen);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return home;
    }

    static Mission mission(String id) throws Exception {
        // Synchronous fetch with the logged-in account, turned into a Mission so that
        // NavigationIntent.getMission can build its bundle.
        return ObviTro.mission(id).with(App.the().account()).sync().objectOf(Mission.class);
    }

    /**
     * Expects a TextView with that id to be present. A missing view ends in a
     * NullPointerException, and another view type ends in a ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for an exact, case-sensitive text match. Unlike the Instagram test's
     * withText, it does not check that the view is shown.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
