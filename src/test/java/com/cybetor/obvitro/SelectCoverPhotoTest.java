/*
 * Drives the cover-photo flow under Robolectric. It logs in, switches the home pager to its
 * profile page, opens the editor from the profile toolbar, and taps the cover row to start the
 * picker for a result. It then answers the picker with a photo, hands that result back to the
 * editor and saves. Robolectric does not start the next activity itself, so each one is built by
 * hand from the intent the previous one started. The cover is then read back from the server
 * through the API.
 */
package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit profile's cover row opens the own photos; the photo tapped there is saved as the cover on the server. */
@RunWith(RobolectricTestRunner.class)
public class SelectCoverPhotoTest extends ApiTest {

    @Test
    public void aTappedOwnPhotoBecomesTheCover() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        // Running a second of looper time lets the pager settle on page 3 before the toolbar is
        // searched, because first only returns shown views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StartTest.first(home.findViewById(R.id.profile_toolbar), ImageButton.class).performClick();
        Activity edit = Robolectric.buildActivity(MainActionBarActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StartTest.settle();

        // Child 1 of the editor's list is the cover row. It starts the picker for a result, so its
        // intent is read back as an IntentForResult rather than a plain started activity.
        StartTest.first(edit.findViewById(R.id.content), RecyclerView.class).getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        Activity select = Robolectric.buildActivity(SelectCoverPhoto.class, pick.intent).setup().get();
        StartTest.settle();
        // a card's photo tap (PhotoDetailView swallows it while the image loads, which here it never finishes)
        BusService.get(select).post(new OnTap.Photo(ObviTro.photo("p8").with(App.the().account()).sync().objectOf(Photo.class), null, 0));
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        Toolbar toolbar = StartTest.first(edit.findViewById(R.id.content), Toolbar.class);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_save, 0));
        // Saving answers asynchronously, so the test waits until the cover leaves its earlier
        // value p2. The separate check for p8 then tells a timeout apart from a wrong photo.
        assertTrue(StartTest.await(() -> !"p2".equals(cover())));
        assertEquals("p8", cover());
    }

    private static String cover() throws Exception {
        return ObviTro.path("/v2/users/me").with(App.the().account()).sync().json()
                .getJSONObject("user").getJSONObject("coverPhoto").getString("id");
    }
}
