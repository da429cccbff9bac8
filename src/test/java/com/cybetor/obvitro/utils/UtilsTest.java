/*
 * Checks small app utilities inside Robolectric against the app singleton. It covers repeated
 * calls keyed by one string within an interval, and one-shot and boolean flags whose changes are
 * posted on the app's global bus. It also covers dropping blacklisted photos by owner and the
 * current account's settings, tracking events judged after dispatch by their required params, and
 * a tab controller that brings a preselected tab into line with its pager. Each test sets up what
 * it reads, either on the app object or on local objects.
 */
package com.cybetor.obvitro.utils;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Settings;
import com.obvitro.sdk.User;
import com.obvitro.traktor.Traktor;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the screens rely on: debounce, one-shot flags, sensitive photos, tracking checks, tabs kept with their pages. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void debounceDropsRepeatsWithinItsInterval() {
        // Every call uses key "k" and a 500 ms interval, and time moves only when the shadow clock
        // is advanced below.
        assertFalse(Debounce.d("k", 500));
        assertTrue(Debounce.d("k", 500));
        // Advancing 501 ms puts the next call one millisecond past the 500 ms interval, so the
        // test expects it to be let through again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(501));
        assertFalse(Debounce.d("k", 500));
        // Clearing "k" lets the next call count as a first call at once, without any wait.
        Debounce.clear("k");
        assertFalse(Debounce.d("k", 500));
    }

    @Test
    public void oneShotFiresOnceAndFlagsArePosted() {
        final List<Persistence.BEvent> events = new ArrayList<>();
        // Otto finds @Subscribe methods on the registered object, so this anonymous subscriber
        // collects every Persistence.BEvent posted during the test. It is never unregistered.
        App.the().getGlobalBus().register(new Object() {
            @Subscribe public void on(Persistence.BEvent e) { events.add(e); }
        });
        assertTrue(Persistence.oneShot("x"));
        assertFalse(Persistence.oneShot("x"));
        // After the one-shot has been used, oneShotFired reports it as fired, even though the
        // second oneShot call returned false.
        assertTrue(Persistence.oneShotFired("x"));
        Persistence.setB("flag", true);
        assertTrue(Persistence.getB("flag"));
        // The first event must carry "flag", so the test expects the one-shot calls above to post
        // no BEvent before setB's event.
        assertEquals("flag", events.get(0).key);
    }

    @Test
    public void sensitivePhotosOfOthersAreHiddenUnlessTheUserShowsThem() {
        Account account = new Account();
        account.user = new User();
        account.user.id = "me";
        account.settings = new Settings();
        // NSFW judges ownership and the show setting through the account set here, whose settings
        // start out untouched.
        App.the().setCurrentUser(account);
        Photo mine = photo("p1", "me", true), theirs = photo("p2", "u2", true), plain = photo("p3", "u2", false);

        // Of the three photos, only p2 is both blacklisted and owned by someone other than "me",
        // so it alone is dropped. p1 is blacklisted but the current user's own, and p3 is not
        // blacklisted. The order of the rest is kept.
        assertEquals(Arrays.asList(mine, plain), NSFW.filter(Arrays.asList(mine, theirs, plain), null));
        // Changing the setting on the same account object is enough for isSafe to pass the photo
        // that filter dropped.
        account.settings.show_nsfw_content = true;
        assertTrue(NSFW.isSafe(theirs));
    }

    @Test
    public void anEventWithoutARequiredParamIsDefective() {
        Traktor.market_signup_error event = Traktor.market_signup_error.with().screen().value("form");
        event.dispatch();
        assertTrue(event.isDefective());
        Traktor.app_launch launch = Traktor.app_launch.with().launch_type().home_widget().entry_screen().album();
        launch.dispatch();
        assertFalse(launch.isDefective());
    }

    /**
     * Builds a photo with only its id, owner id and blacklisted flag set; sensitive is stored as
     * blacklisted.
     */
    private static Photo photo(String id, String userId, boolean sensitive) {
        Photo p = new Photo();
        p.id = id;
        p.user = new User();
        p.user.id = userId;
        p.blacklisted = sensitive;
        return p;
    }

    /** A tab selected apart from the pager's page at start is matched to the page, and no tap is reported for it. */
    @Test
    public void pagerTabControllerMatchesTheTabToThePageUnreported() {
        Context context = new ContextThemeWrapper(App.the(), R.style.ObviTro_Theme_Main);
        ViewPager pager = new ViewPager(context);
        // A minimal adapter of three plain views, so the pager starts on page 0.
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        TabLayout tabs = new TabLayout(context);
        // Three tabs are added and only the middle one (i == 1) is selected, so tab 1 and pager
        // page 0 disagree when the controller is built.
        for (int i = 0; i < 3; i++) tabs.addTab(tabs.newTab(), i == 1);
        final List<Integer> reported = new ArrayList<>();
        // The controller is expected to move the tab to page 0 without calling onSelected, which
        // leaves reported empty.
        new PagerTabController(pager, tabs, new PagerTabController.Listener() {
            @Override public void onSelected(int position, int type) { reported.add(position); }
            @Override public void onReselected(int position) { }
        });
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(reported.isEmpty());
    }
}
