/*
 * Tests the search screen through AlbumsTest.open, which opens a screen from an OnTap event, a
 * clicked view or a Runnable and returns the resulting fragment. AlbumsTest.texts then collects
 * the texts that fragment shows. Two tests search for "berg" and "zzz" and check the totals and
 * names, or the two empty-state strings. suggestions takes the longest path: it opens search from
 * the home's search icon, submits "berg", taps a result row, reopens search, types a partial query
 * and reads the texts of the popup of recent searches.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupWindow;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.AlbumsTest;
import com.cybetor.obvitro.fragment.StaticHeaderViewPagerFragment;
import com.cybetor.obvitro.widgets.AlbumView;
import com.cybetor.obvitro.widgets.UserView;
import com.obvitro.stub.ApiTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen: its search box with the recent searches, and its album and people tabs. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ApiTest {

    @Before
    public void resetApi() {
        // Clears the navigation pause before each test, so one test does not start with a pause
        // left by an earlier one.
        AlbumsTest.clearNavigationPause();
    }

    @Test
    public void searchListsAlbumsAndPeopleWithTheirTotals() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();

        Fragment screen = AlbumsTest.open(home, new OnTap.Search("berg", null, 1));

        // The message is the fragment's string, so a failure shows which screen opened instead.
        assertTrue(String.valueOf(screen), screen instanceof StaticHeaderViewPagerFragment);
        List<String> texts = AlbumsTest.texts(screen.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1 album", "1 person", "Bergen", "Anna Berg")));
    }

    @Test
    public void searchWithoutMatchShowsTheEmptyState() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();

        Fragment screen = AlbumsTest.open(home, new OnTap.Search("zzz", null, 1));

        List<String> texts = AlbumsTest.texts(screen.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(home.getString(R.string.search_no_albums), home.getString(R.string.empty_search_user))));
    }

    /**
     * The SearchView is the action view of the search item in the screen's toolbar menu. It fails
     * if the toolbar or the item is missing.
     */
    static SearchView box(Fragment screen) {
        return (SearchView) ((Toolbar) screen.getView().findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_item_search_menu_search).getActionView();
    }

    @Test
    public void searchBoxOffersThePeopleOpenedFromResults() throws Exception {
        // the recent albums and people whose name has "an"
        assertEquals(Arrays.asList("Anna Berg"), suggestions("Anna Berg", UserView.class, "an"));
    }

    @Test
    public void searchBoxOffersTheAlbumsOpenedFromResults() throws Exception {
        assertEquals(Arrays.asList("Bergen"), suggestions("Bergen", AlbumView.class, "gen"));
    }

    /** Searches "berg", opens the result row of that name, then types into the search box: the recent searches it offers. */
    private static List<String> suggestions(String name, Class<? extends View> row, String typed) throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();
        // Clicks the parent of the home's search view, the way a user would open search.
        final Fragment search = AlbumsTest.open(home, (View) home.findViewById(R.id.search).getParent());
        // The screen opened from the icon must carry navigation type 17.
        assertEquals(17, search.getArguments().getInt("NavIntent.key.type"));
        // The query is submitted inside a Runnable, so AlbumsTest.open can catch the results
        // screen that the submission opens.
        Fragment results = AlbumsTest.open(home, new Runnable() {
            @Override
            public void run() {
                box(search).setQuery("berg", true);
            }
        });
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText may match more than one view, and the first match is taken as the one
        // to tap.
        results.getView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        View tapped = found.get(0);
        while (!row.isInstance(tapped)) tapped = (View) tapped.getParent();
        AlbumsTest.open(home, tapped);

        // Search is opened again and the partial text is typed without submitting, so only the
        // suggestions popup reacts.
        box(AlbumsTest.open(home, new OnTap.Search(null, null, 3))).setQuery(typed, false);
        StartTest.settle();

        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        // The LinkedHashSet drops repeated texts but keeps the order they were first seen in. A
        // name shown twice in the popup therefore counts once, and the result can be compared with
        // a one-item list.
        return new ArrayList<>(new LinkedHashSet<>(AlbumsTest.texts(popup.getContentView())));
    }
}
