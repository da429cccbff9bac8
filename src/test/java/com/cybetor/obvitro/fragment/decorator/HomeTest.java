/*
 * Drives the home that StartTest.launch opens after the @Before login, finding a tab's page by its
 * navigation tag and a card by its holder class. Where a tap navigates, the result is read from
 * the arguments of the fragment now in R.id.content. The location, favourite and Instagram flows
 * check a permission request, a flipped selection and the snackbar texts. card scrolls to each
 * position in turn and idles so holders get bound; page searches the child fragment managers of
 * every fragment the activity holds.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.InstagramImportActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.BatchStorage;
import com.obvitro.holders.CardGridAlbum;
import com.obvitro.holders.CardGridUser;
import com.obvitro.holders.CardLocation;
import com.obvitro.holders.GridPhotoHolder;
import com.obvitro.sdk.Card;
import com.obvitro.stub.ApiTest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home after a logged-in start: its four tabs, the cards of the first one, and the Instagram upsell of the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ApiTest {

    /**
     * Runs before every test, so each launch starts with the account logged in.
     */
    @Before
    public void logIn() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
    }

    @Test
    public void cardsTabShowsTheBatchAndAUserCardOpensThatProfile() throws Exception {
        FragmentActivity home = (FragmentActivity) StartTest.launch();
        // The tab bar must hold exactly four tabs.
        assertEquals(4, ((TabLayout) home.findViewById(R.id.tab)).getTabCount());

        CardGridUser user = card(page(home, "cards").recycler, CardGridUser.class);
        user.itemView.findViewById(R.id.card_header).performClick();
        StartTest.settle();

        Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.content);
        // The opened fragment's arguments carry the navigation type and the id of the card's user.
        assertEquals(7, top.getArguments().getInt("NavIntent.key.type"));
        assertEquals("u3", top.getArguments().getString("NavIntent.key.userId"));
    }

    @Test
    public void aPhotoOfAUserCardOpensThatPhoto() throws Exception {
        FragmentActivity home = (FragmentActivity) StartTest.launch();
        // The user card holds its own RecyclerView of photos; adapter position 1 is its second
        // photo.
        RecyclerView grid = card(page(home, "cards").recycler, CardGridUser.class).itemView.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the grid must already show its second photo.
        GridPhotoHolder second = (GridPhotoHolder) grid.findViewHolderForAdapterPosition(1);
        second.itemView.findViewById(R.id.root).performClick();
        StartTest.settle();

        Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals(10, top.getArguments().getInt("NavIntent.key.type"));
        // The photo id passed on must be the one bound to the tapped holder.
        assertEquals(second.getData().id, top.getArguments().getString("NavIntent.key.photoId"));
    }

    @Test
    public void enableLocationCardAsksForThePositionAndTheCardsComeAgainWithIt() throws Exception {
        // The fix is delivered only after the permission grant below, as the answer to the request
        // that the grant starts.
        Location oslo = new Location(LocationManager.GPS_PROVIDER);
        oslo.setLatitude(59.91);
        oslo.setLongitude(10.75);
        oslo.setTime(System.currentTimeMillis());
        FragmentActivity home = (FragmentActivity) StartTest.launch();
        card(page(home, "cards").recycler, CardLocation.class).itemView.findViewById(R.id.card_photo).performClick();
        // Tapping the card's photo must first ask for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // Robolectric does not answer permission requests by itself, so the grant is recorded on
        // the application and then reported to the home directly.
        shadowOf(App.the()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(252, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        StartTest.settle(); // the further pages that the short list asks for
        shadowOf((LocationManager) App.the().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(oslo); // the fix the grant asked for
        assertTrue(StartTest.await(() -> { // the new batch is stored in the background, then shown
            // Reads the first batch of the stored discover list; the type of its last card tells
            // whether the location-based cards have arrived.
            List<Card> shown = BatchStorage.getInstance().obtainList("discover").get(0).cards.items;
            return "aroundYou".equals(shown.get(shown.size() - 1).type);
        }));
    }

    @Test
    public void albumCardFavouriteButtonFollowsItsTap() throws Exception {
        RecyclerView cards = page((FragmentActivity) StartTest.launch(), "cards").recycler;
        View follow = null;
        // Scans positions until an album card's follow button is found and shown; while it is null
        // or hidden, the scan goes on.
        for (int i = 0; i < cards.getAdapter().getItemCount() && (follow == null || !follow.isShown()); i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(i);
            if (holder instanceof CardGridAlbum) follow = holder.itemView.findViewById(R.id.card_header_follow_button);
        }
        // Idles a second past any navigation or click debounce before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a ButterKnife click of an earlier test leaves its latch shut: the post that opens it died with that test's looper
        Field latch = DebouncingOnClickListener.class.getDeclaredField("enabled");
        latch.setAccessible(true);
        latch.setBoolean(null, true);
        // The tap must flip the selected state, whichever state the card started in.
        boolean favourite = follow.isSelected();
        follow.performClick();
        assertEquals(!favourite, follow.isSelected());
        // Idles afterwards so work posted by the click runs within this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileTabAsksOnceToImportFromInstagram() throws Exception {
        FragmentActivity home = (FragmentActivity) StartTest.launch();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(FantasticFourDecorator.PROFILE);
        StartTest.settle();
        TextView upsell = home.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(home.getString(R.string.instagram_import_snackbar), upsell.getText().toString());

        home.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The snackbar action starts the import for a result; Robolectric only records that
        // intent, so the import never runs.
        Intent importing = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(InstagramImportActivity.class.getName(), importing.getComponent().getClassName());
        // back from the import: the home says that the photos are being fetched
        shadowOf(home).receiveResult(importing, Activity.RESULT_OK, null);
        StartTest.settle();
        upsell = home.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(home.getString(R.string.instagram_importing), upsell.getText().toString());
        // The home's navigation bundle must no longer name InstagramUpsell, so the upsell is not
        // offered again.
        assertFalse(NavigationIntent.getFantasticFour().getSerializable("NavigationIntent.key.decorator").toString().contains("InstagramUpsell"));
    }

    /** the first card of that type, scrolled to, past the navigation's debounce */
    static <T> T card(RecyclerView cards, Class<T> type) {
        T card = null;
        // Stops at the first holder of that class; when no adapter position holds one, null is
        // returned.
        for (int i = 0; i < cards.getAdapter().getItemCount() && card == null; i++) {
            // Scrolling and then idling lets the RecyclerView lay out and bind the holder at i,
            // since findViewHolderForAdapterPosition only sees laid-out rows.
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(i);
            if (type.isInstance(holder)) card = type.cast(holder);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return card;
    }

    /**
     * Returns the first child fragment, in any fragment's child manager, whose "NavIntent.key.tag"
     * argument equals tag, or null when none does; every child searched must have arguments, as
     * getArguments() is read unchecked.
     */
    static RecyclerViewFragment page(FragmentActivity home, String tag) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            for (Fragment page : f.getChildFragmentManager().getFragments())
                if (tag.equals(page.getArguments().getString("NavIntent.key.tag"))) return (RecyclerViewFragment) page;
        return null;
    }
}
