/*
 * Covers the two bus subscribers and the Navigate builder. SubNav, registered on a plain Otto Bus,
 * turns a posted OnTap into a started activity, which is read back through Robolectric's activity
 * shadow. SubTask turns a like tap into a change in PhotoStorage. The route test drives Navigate
 * directly and checks the request code and the path in the navigation bundle.
 */
package com.cybetor.obvitro.navi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.bus.SubNav;
import com.cybetor.obvitro.bus.SubTask;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.stub.ApiTest;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taps become navigation (SubNav on an activity's bus opens the screen the tap asks for) or
 * tasks (SubTask).
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends ApiTest {

    @Test
    public void followersTapOpensFollowers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ThreadEnforcer.ANY lets the test thread post without a main-thread check. Otto delivers
        // the post synchronously, so the results can be read right after it.
        Bus bus = new Bus(ThreadEnforcer.ANY);
        bus.register(new SubNav(activity));
        User user = new User();
        user.id = "u1";

        // The user header tap must open the home with navigation type 23, the user's id and
        // RecyclerViewFragment in its navigation bundle.
        bus.post(new OnTap.UserHeader(user, null, 7));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Navigate.HOME_ACTIVITY, next.getComponent().getClassName());
        Bundle b = next.getBundleExtra("NavigationIntent.key.navigationIntentBundle");
        assertEquals(23, b.getInt("NavIntent.key.type"));
        assertEquals("u1", b.getString("NavIntent.key.userId"));
        assertEquals("RecyclerViewFragment", b.getString("NavIntent.key.fragment"));
    }

    @Test
    public void likeTapStartsTheLikeTask() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Photo photo = ObviTro.photo("p4").with(App.the().account()).sync().objectOf(Photo.class);
        int likes = photo.totalLikes;
        // The photo is pushed into storage so the like task has a copy to update. The count read
        // before the tap is the baseline for the +1 check.
        PhotoStorage.getInstance().push(photo);
        Bus bus = new Bus(ThreadEnforcer.ANY);
        bus.register(new SubTask());

        bus.post(new OnTap.Photo.Like(photo, null, 11, true, false, 0));

        assertEquals(likes + 1, PhotoStorage.getInstance().get("p4").totalLikes);
    }

    @Test
    public void routeOpensForResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Giving a request code makes go() start the activity for a result. The route's path
        // "firstPhoto" ends up in the navigation bundle.
        Navigate.from(activity).requestCode(66).to("firstPhoto").noTransition().go();

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(66, next.requestCode);
        assertEquals("firstPhoto", next.intent.getBundleExtra("NavigationIntent.key.navigationIntentBundle").getString("NavIntent.key.path"));
    }

    @Test
    public void userMenuImportItemStartsInstagramImport() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bus bus = new Bus(ThreadEnforcer.ANY);
        bus.register(new SubNav(activity));

        // Menu item 15 must start the Instagram import for a result, with request code 67.
        bus.post(new OnTap.MenuItem(null, 15));

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(67, next.requestCode);
        assertEquals("com.cybetor.obvitro.InstagramImportActivity", next.intent.getComponent().getClassName());
    }
}
