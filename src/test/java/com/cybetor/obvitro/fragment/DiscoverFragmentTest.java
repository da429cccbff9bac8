/*
 * Opens the discover feed on the home through open(), chooses a filter in its spinner through
 * filter(), and checks the adapter's items. It then taps a freshly built row, either an album
 * title or a photo in the strip, and checks the arguments of the screen now in the content
 * container. NearbyTest also uses open() and filter().
 */
package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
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
import static org.robolectric.Shadows.shadowOf;

/** The discover feed, opened from the home: the stand-in's items, its filter, and a tap on an item. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest extends ApiTest {

    @Before
    public void logIn() throws Exception {
        // Runs before each test, so the feed loads for a signed-in account.
        StartTest.logIn("anna@example.com", "secret1");
    }

    @Test
    public void feedShowsTheItemsItsFilterNarrowsThemAndATitleOpensTheAlbum() throws Exception {
        MainActivity home = (MainActivity) StartTest.launch();
        DiscoverFragment discover = (DiscoverFragment) open(home, NavigationIntent.getDiscoverFeed());
        // Filter position 0 lists a first item titled "Popular"; position 1 narrows the list to a
        // single favorited album.
        filter(discover, 0);
        assertEquals("Popular", ((DiscoverItem) discover.adapter().getItem(0)).title);

        filter(discover, 1);
        assertEquals(1, discover.adapter().getCount());
        DiscoverItem favorited = (DiscoverItem) discover.adapter().getItem(0);
        assertEquals("a2", favorited.album.id);

        // Waits out the navigation debounce before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A row built with a null convertView gets its click listeners when bound, so a click on
        // it works even though the list never lays it out.
        View row = discover.adapter().getView(0, null, discover.listView());
        row.findViewById(R.id.album_title).performClick();
        StartTest.settle();
        Bundle album = home.getSupportFragmentManager().findFragmentById(R.id.content).getArguments();
        // The opened screen's NavIntent type and album id, read from its arguments.
        assertEquals(6, album.getInt("NavIntent.key.type"));
        assertEquals("a2", album.getString("NavIntent.key.albumId"));
    }

    @Test
    public void aPhotoOfThePopularItemOpensThePopularFeedWithItsPhotos() throws Exception {
        MainActivity home = (MainActivity) StartTest.launch();
        DiscoverFragment discover = (DiscoverFragment) open(home, NavigationIntent.getDiscoverFeed());
        filter(discover, 0);
        DiscoverItem popular = (DiscoverItem) discover.adapter().getItem(0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = discover.adapter().getView(0, null, discover.listView());
        ((ViewGroup) row.findViewById(R.id.album_photos)).getChildAt(1).performClick();
        StartTest.settle();
        Bundle feed = home.getSupportFragmentManager().findFragmentById(R.id.content).getArguments();
        assertEquals(11, feed.getInt("NavIntent.key.type"));
        // The feed is handed the popular item's photos as its local cache, and the test expects
        // the same count.
        assertEquals(popular.photos.items.size(), ((List) feed.getSerializable("NavIntent.key.localCache")).size());
    }

    /** picks a filter in the header, as a user does (the fragment keeps the last one picked) */
    static void filter(DiscoverFragment discover, int position) throws Exception {
        ((Spinner) discover.getView().findViewById(R.id.spinner)).setSelection(position);
        // Lets the spinner's selection callback and any reload finish before the caller reads the
        // adapter.
        StartTest.settle();
    }

    /**
     * Idles first so navigateTo is not debounced, then settles and returns whatever fragment now
     * fills the content container; the caller casts it.
     */
    static android.support.v4.app.Fragment open(MainActivity home, Bundle screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.navigateTo(screen);
        StartTest.settle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
