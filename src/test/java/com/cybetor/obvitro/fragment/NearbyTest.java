/*
 * Sets a device position with at(), then checks two screens that use it. The first test applies
 * the discover feed's nearby filter; the second taps the "Around you" home card and reads the
 * photo ids loaded by the opened feed. at() is called before launch() in both tests, so a fix
 * already exists when the app starts.
 */
package com.cybetor.obvitro.fragment;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.fragment.decorator.RequestManagerDecorator;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.obvitro.sdk.DiscoverItem;
import com.obvitro.stub.ApiTest;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What is near the device: the position comes from the app's own location code (App.FusedLocationProvider), given a fix here. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest extends ApiTest {

    @Before
    public void logIn() throws Exception {
        // Runs before each test, so the screens load for a signed-in account.
        StartTest.logIn("anna@example.com", "secret1");
    }

    /**
     * Grants both location permissions, enables the GPS provider and feeds one GPS fix through the
     * shadowed LocationManager.
     */
    static void at(double lat, double lng) {
        shadowOf(App.the()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) App.the().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamps the fix with the current time, so it carries a current timestamp.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    @Test
    public void theNearbyFilterShowsOnlyTheAlbumsNearThePosition() throws Exception {
        at(60.39, 5.32); // Bergen
        MainActivity home = (MainActivity) StartTest.launch();
        DiscoverFragment discover = (DiscoverFragment) DiscoverFragmentTest.open(home, NavigationIntent.getDiscoverFeed());
        // Spinner position 2 is the nearby filter; near the first coordinates it leaves one album,
        // "a2".
        DiscoverFragmentTest.filter(discover, 2);
        assertEquals(1, discover.adapter().getCount());
        assertEquals("a2", ((DiscoverItem) discover.adapter().getItem(0)).album.id);
    }

    @Test
    public void theAroundYouCardOpensTheNearbyLiveFeedOfThePosition() throws Exception {
        at(59.91, 10.75); // Oslo
        MainActivity home = (MainActivity) StartTest.launch();
        RecyclerView cards = null;
        // Searches the children of every top-level fragment for the page tagged "cards", not just
        // the content fragment's children.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            for (Fragment page : f.getChildFragmentManager().getFragments())
                if ("cards".equals(page.getArguments().getString("NavIntent.key.tag"))) cards = ((RecyclerViewFragment) page).recycler;
        RecyclerView.ViewHolder around = null;
        // Stops at the first card whose title reads "Around you"; each position is scrolled to and
        // idled so its holder exists.
        for (int i = 0; i < cards.getAdapter().getItemCount() && around == null; i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(i);
            // The holder is null for positions not laid out, and cards without a title view give
            // null here.
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.title);
            if (title != null && "Around you".contentEquals(title.getText())) around = holder;
        }
        // Waits out the navigation debounce before tapping the card header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        around.itemView.findViewById(R.id.card_header).performClick();
        StartTest.settle();

        Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.content);
        Bundle feed = top.getArguments();
        assertEquals(12, feed.getInt("NavIntent.key.type"));
        // The ids held by the request manager of the feed's first RequestManagerDecorator, that
        // is, the photos it loaded for the position.
        List<String> near = ((RequestManagerDecorator) ((RecyclerViewFragment) top).decorators().getFirstDecoratorOfType(RequestManagerDecorator.class)).getRequestManager().list.ids();
        // With the fix at the second coordinates, the feed must hold p8 and leave out p3.
        assertTrue(near.contains("p8"));
        assertFalse(near.contains("p3")); // Bergen's
    }
}
