/*
 * Tests the news tab on the home pager, the news screen opened from the bell, and where taps on
 * news rows lead. The tests use three helpers: newsTab() selects the pager page, find() searches a
 * view tree depth-first for a TextView by text prefix, and the parents of the found text lead to
 * the row's tappable image. After each tap the test settles and checks either the NavIntent type
 * of the new screen, an intent the activity started, or the unread count held locally and on the
 * API.
 */
package com.cybetor.obvitro.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.PostOnboardingActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.WebTokenActivity;
import com.cybetor.obvitro.fragment.decorator.FantasticFourDecorator;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.cybetor.obvitro.StartTest.launch;
import static com.cybetor.obvitro.StartTest.logIn;
import static com.cybetor.obvitro.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home's news tab, its unread badge, and a tap on a news that opens it and marks it read. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends ApiTest {

    @Before
    public void logInAnna() throws Exception {
        // Runs before each test; the last test signs in with a second account on top of this.
        logIn("anna@example.com", "secret1");
    }

    @Test
    public void badgeShowsTheUnreadCount() throws Exception {
        MainActivity home = (MainActivity) launch();
        TabLayout tabs = home.findViewById(R.id.tab);
        // The news tab's custom view is an ImageView, and its drawable level is expected to equal
        // the unread count.
        ImageView news = (ImageView) tabs.getTabAt(FantasticFourDecorator.NEWS).getCustomView();
        assertEquals(3, NewsMenuFragment.getNewsUnreadCount());
        assertEquals(3, news.getDrawable().getLevel());
    }

    @Test
    public void newsTabListsTheNewsAndATapOpensItAndMarksItRead() throws Exception {
        MainActivity home = (MainActivity) launch();
        ViewPager pager = newsTab(home);
        // The missions "see all" view sits two levels inside a header of the news RecyclerView, so
        // its grandparent is the list.
        RecyclerView list = (RecyclerView) pager.findViewById(R.id.more_missions).getParent().getParent();
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(((WrapAdapter) list.getAdapter()).getHeaderCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The wrapped adapter counts only news rows, without headers.
        assertEquals(4, ((WrapAdapter) list.getAdapter()).getWrapped().getItemCount()); // each of anna's news once
        assertNotNull(find(pager, "Ben Ode likes your photo"));
        View mission = find(pager, "A new mission Colours of Autumn is open");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the navigation's debounce

        ((View) mission.getParent().getParent()).findViewById(R.id.news_type_photo_text_left_img).performClick();
        // Settles the navigation the tap started.
        settle();

        // The tap opened a screen of this type, and the unread count dropped to zero both in the
        // app and in the API's "unseen" field.
        assertEquals(27, home.getSupportFragmentManager().findFragmentById(R.id.content).getArguments().getInt("NavIntent.key.type"));
        assertEquals(0, NewsMenuFragment.getNewsUnreadCount());
        // Asks the API directly, so the assertion checks the server side rather than the app's
        // cached count.
        assertEquals(0, ObviTro.news().with(App.the().account()).sync().json().getJSONObject("news").getInt("unseen"));
    }

    /** On a tablet the news tab opens a liked photo in the slideshow, as the news screen does. */
    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void onATabletANewsPhotoOpensTheSlideshow() throws Exception {
        MainActivity home = (MainActivity) launch();
        ViewPager pager = newsTab(home);
        View liked = find(pager, "Ben Ode likes your photo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the navigation's debounce

        ((View) liked.getParent().getParent()).findViewById(R.id.news_type_photo_text_right_img).performClick();
        settle();

        // The NavIntent type of the slideshow screen.
        assertEquals(20, home.getSupportFragmentManager().findFragmentById(R.id.content).getArguments().getInt("NavIntent.key.type"));
    }

    /** The missions strip heads the news tab; its "see all" row opens the missions list. */
    @Test
    public void newsTabsSeeAllMissionsOpensTheMissions() throws Exception {
        MainActivity home = (MainActivity) launch();
        ViewPager pager = newsTab(home);
        // Checks the strip has loaded the mission before tapping "see all".
        assertNotNull(find(pager, "Colours of Autumn"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        pager.findViewById(R.id.more_missions).performClick();
        settle();

        // The NavIntent type of the missions list.
        assertEquals(4, home.getSupportFragmentManager().findFragmentById(R.id.content).getArguments().getInt("NavIntent.key.type"));
    }

    @Test
    public void bellOpensTheNewsAndLeavingThemMarksThemRead() throws Exception {
        MainActivity home = (MainActivity) launch();
        // Waits out the navigation debounce before the bell click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(home).clickMenuItem(R.id.menu_item_news_fragment_bell);
        settle();
        NewsFragment news = (NewsFragment) home.getSupportFragmentManager().findFragmentById(R.id.content);
        assertNotNull(find(news.getView(), "Cleo Lind commented on your photo"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Navigating away from the news screen is what marks the news read.
        home.navigateTo(NavigationIntent.getMissions());
        settle();

        assertEquals(0, NewsMenuFragment.getNewsUnreadCount());
        assertEquals(0, ObviTro.news().with(App.the().account()).sync().json().getJSONObject("news").getInt("unseen"));
    }

    /** A photo sent to a mission goes to the market, whose news of it opens the photo's market page signed in. */
    @Test
    public void marketNewsOpensItsWebPage() throws Exception {
        // Sends p1 to mission m1 before launch, so the news loaded at start includes the market's
        // news for it.
        ObviTro.path("/v2/missions/m1/photos").param("photo_id", "p1").with(App.the().account()).post().sync().json(); // the mission's send (SubmitToMarketTask)
        MainActivity home = (MainActivity) launch();
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(FantasticFourDecorator.NEWS);
        settle();
        View market = find(pager, "Your photo was accepted to the market.");
        ((View) market.getParent().getParent()).findViewById(R.id.news_type_photo_text_left_img).performClick();

        // The tap starts WebTokenActivity directly, so its intent is the next started activity.
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebTokenActivity.class.getName(), web.getComponent().getClassName());
        // Any port is accepted; the query must carry the news_market campaign.
        assertTrue(web.getStringExtra("NavigationIntent.key.url"), web.getStringExtra("NavigationIntent.key.url").matches("http://127\\.0\\.0\\.1:\\d+/market/photos/p1\\?.*utm_campaign=news_market"));
    }

    /** Without news the news screen offers to find friends: the post-onboarding screen opens with the friend finder. */
    @Test
    public void emptyNewsLeadToFindingFriends() throws Exception {
        // Signs in a second account that has no news, replacing the one from the @Before.
        logIn("ben@example.com", "secret2");
        MainActivity home = (MainActivity) launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(home).clickMenuItem(R.id.menu_item_news_fragment_bell);
        settle();
        home.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.empty_friends_button).performClick();

        Intent open;
        // Skips other started activities until the PostOnboardingActivity one; the loop expects
        // that activity to have been started.
        do open = shadowOf(home).getNextStartedActivity();
        while (!PostOnboardingActivity.class.getName().equals(open.getComponent().getClassName()));
        // Builds the activity from the captured intent, so its first fragment comes from that
        // intent's extras.
        PostOnboardingActivity friends = Robolectric.buildActivity(PostOnboardingActivity.class, open).setup().get();
        settle();
        // The NavIntent type of the friend finder.
        assertEquals(19, friends.getSupportFragmentManager().findFragmentById(android.R.id.content).getArguments().getInt("NavIntent.key.type"));
    }

    /**
     * Selects the news page and settles, so its list is loaded before the caller searches it.
     */
    static ViewPager newsTab(MainActivity home) throws Exception {
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(FantasticFourDecorator.NEWS);
        settle();
        return pager;
    }

    /**
     * Depth-first over the view tree in child order; returns the first TextView whose text starts
     * with the given text, or null if none does.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
