/*
 * Tests the album screens reached from the logged-in home: the album page and its share, its
 * contributors, a venue album's web link, and favouriting. open drives every navigation: it clears
 * the debounce, clicks a view, runs a Runnable or posts a bus event, settles pending requests, and
 * returns the fragment in the content container. texts gathers the shown text of a view tree for
 * contains checks, and album fetches the server's current copy.
 */
package com.cybetor.obvitro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.widgets.AlbumView;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album screen, the favourite albums and their menus, from the logged-in home. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest extends ApiTest {

    @Before
    public void resetApi() {
        clearNavigationPause();
    }

    /**
     * The home drops a navigation that follows another within 555 ms (Debounce, static); the clock
     * starts again with each test, so an earlier test's last navigation would hold it.
     */
    public static void clearNavigationPause() {
        Debounce.clear("main_activity_navigate_to");
    }

    /** Clicks the view, runs the action or posts the tap on the home's bus, and returns the screen it opens. */
    public static Fragment open(Activity home, Object tap) throws Exception {
        // Cleared before each navigation as well, since two opens in one test can fall within the
        // pause.
        clearNavigationPause();
        // The kind of tap picks the route: a View is clicked, a Runnable is run, and any other
        // object is posted on the bus as an event.
        if (tap instanceof View) ((View) tap).performClick();
        else if (tap instanceof Runnable) ((Runnable) tap).run();
        else BusService.get(home).post(tap);
        StartTest.settle();
        // Returns whatever fragment holds R.id.content after settling. findFragmentById gives null
        // if none is there.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    public static ArrayList<String> texts(View root) {
        ArrayList<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, ArrayList<String> texts) {
        // Only shown TextViews count, so hidden parts of a screen cannot satisfy a contains check.
        // Subclasses of TextView are included.
        if (v instanceof TextView && v.isShown()) texts.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    public static Album album(String id) throws Exception {
        // Fetched with the account on every call, so it reflects server changes such as a
        // favourite.
        return ObviTro.album(id).with(App.the().account()).sync().objectOf(Album.class);
    }

    @Test
    public void albumScreenShowsTheAlbumAndSharesItsPage() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();

        DecoratedFragment screen = (DecoratedFragment) open(home, new OnTap.Album(album("a1"), null, 0, 0));
        // The collected texts are the assertion message, so a failure prints what the screen
        // showed.
        assertTrue(texts(screen.getView()).toString(), texts(screen.getView()).contains("Oslo"));
        assertFalse(screen.getView().findViewById(R.id.txt_follows_you).isShown());

        Toolbar toolbar = (Toolbar) screen.getView().findViewById(R.id.toolbar);
        // Calling onMenuItemClick directly skips showing the menu. The share arrives as a chooser
        // wrapping a text intent, whose text ends with the album's path.
        screen.onMenuItemClick(toolbar.getMenu().findItem(R.id.album_share));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("album/a1"));

        Fragment contributors = open(home, screen.getView().findViewById(R.id.txt_followers));
        // The contributors screen gets its list kind in the NavIntent.key.type argument, expected
        // here as 16.
        assertEquals(16, contributors.getArguments().getInt("NavIntent.key.type"));
        assertTrue(texts(contributors.getView()).toString(), texts(contributors.getView()).contains("Cleo Lind"));
    }

    @Test
    public void venueAlbumFromSearchOpensItsVenuePageOnTheWeb() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();
        Fragment results = open(home, new OnTap.Search("cafe", null, 1));
        ArrayList<View> found = new ArrayList<>();
        results.getView().findViewsWithText(found, "Harbour Cafe", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row instanceof AlbumView)) row = (View) row.getParent();
        DecoratedFragment screen = (DecoratedFragment) open(home, row);

        MenuItem venuePage = ((Toolbar) screen.getView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.album_fsq_attribution);
        // The venue attribution item is visible on this album. Clicking it opens a view intent on
        // the venue's web page.
        assertTrue(venuePage.isVisible());
        screen.onMenuItemClick(venuePage);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString(), web.getDataString().startsWith("http://foursquare.com/venue/v1"));
    }

    @Test
    public void favouritedAlbumShowsInTheFavouriteAlbums() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();
        DecoratedFragment screen = (DecoratedFragment) open(home, new OnTap.Album(album("a1"), null, 0, 0));

        Toolbar toolbar = (Toolbar) screen.getView().findViewById(R.id.toolbar);
        screen.onMenuItemClick(toolbar.getMenu().findItem(R.id.menu_item_user_follow));
        StartTest.settle();
        // The favourite is checked on a fresh server read, not on the screen's own state.
        assertTrue(album("a1").favorited);

        // A menu tap at index 2 opens the favourite albums list.
        Fragment favourites = open(home, new OnTap.MenuItem(null, 2));
        assertTrue(favourites instanceof AlbumListFragment);
        assertTrue(texts(favourites.getView()).toString(), texts(favourites.getView()).containsAll(Arrays.asList("Oslo", "Bergen")));
    }
}
