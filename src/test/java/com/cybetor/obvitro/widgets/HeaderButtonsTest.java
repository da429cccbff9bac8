/*
 * Inflates the user and album header views into a Robolectric activity whose context hands out
 * this test's Otto bus, then drives their buttons against the API after logging in. Each test
 * fetches the user or album from the server and pushes it into its storage singleton, then lets
 * pending work settle. It then taps a button or posts a tap event and waits until both the
 * server's copy and the view have changed. show registers a SubTask on the bus before inflating,
 * so tap events posted there reach it.
 */
package com.cybetor.obvitro.widgets;

import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.bus.SubTask;
import com.cybetor.obvitro.storage.AlbumStorage;
import com.cybetor.obvitro.storage.UserStorage;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.User;
import com.obvitro.stub.ApiTest;
import com.squareup.otto.Bus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.cybetor.obvitro.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The profile and album headers' buttons, on a screen whose bus has the activity's task
 * subscriber, logged in as anna.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderButtonsTest extends ApiTest {

    @Before
    public void logIn() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
    }

    /**
     * A new bus comes with each test instance, so the one SubTask that show registers serves the
     * whole test.
     */
    private final Bus bus = new Bus();

    private View show(int layout) {
        bus.register(new SubTask());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Views inflated from this wrapper use it as their context. A getSystemService lookup of
        // BusService.BUS_SERVICE therefore returns this test's bus, and every other name falls
        // through to the activity.
        ContextThemeWrapper withBus = new ContextThemeWrapper(activity, R.style.ObviTro_Theme_Main) {
            @Override
            public Object getSystemService(String name) {
                return BusService.BUS_SERVICE.equals(name) ? bus : super.getSystemService(name);
            }
        };
        // Inflated with no parent, so the root's layout params from the layout file are not
        // applied; setContentView then attaches it.
        View header = LayoutInflater.from(withBus).inflate(layout, null);
        activity.setContentView(header);
        return header;
    }

    /**
     * Fetches the user fresh from the server with the logged-in account on each call, so counts
     * and flags reflect the server rather than the copy pushed into storage.
     */
    private static User user(String id) throws Exception {
        return ObviTro.user(id).with(App.the().account()).sync().objectOf(User.class);
    }

    private static Album album(String id) throws Exception {
        return ObviTro.album(id).with(App.the().account()).sync().objectOf(Album.class);
    }

    @Test
    public void followRaisesBothCountsAndTurnsTheButton() throws Exception {
        UserHeaderView header = (UserHeaderView) show(R.layout.rv_view_user_header);
        header.setUserId("u3");
        final User cleo = user("u3");
        // Both counts are read before the tap: the target's followers and the logged-in user's
        // totalFriends. The test expects each to rise by exactly one, for example 10 followers
        // before and 11 after.
        int followers = cleo.totalFollowers, following = user("me").totalFriends;
        UserStorage.getInstance().push(cleo);
        StartTest.settle(); // the header's own load of the user
        // cleo is the copy fetched before the tap, so this checks the starting state.
        assertFalse(cleo.following);

        Button button = header.findViewById(R.id.follow_button);
        String label = App.the().getString(R.string.action_following);
        button.performClick();
        // await polls until the server reports following and the button shows the action_following
        // label, so the count checks below run only after both have changed.
        await(() -> user("u3").following && label.equals(button.getText().toString()));
        assertEquals(followers + 1, user("u3").totalFollowers);
        assertEquals(following + 1, user("me").totalFriends);
        assertEquals(label, button.getText().toString());
    }

    @Test
    public void favouriteTapFavouritesTheAlbum() throws Exception {
        AlbumHeaderView header = (AlbumHeaderView) show(R.layout.rv_view_album_header);
        header.setAlbumId("a1");
        AlbumStorage.getInstance().push(album("a1"));
        StartTest.settle();
        assertFalse(album("a1").favorited);

        header.findViewById(R.id.favorite).performClick();
        // Waits for both the server's album and the copy in AlbumStorage, since the tap must
        // update both.
        await(() -> album("a1").favorited && AlbumStorage.getInstance().get("a1").favorited);
        assertTrue(album("a1").favorited);
        assertTrue(AlbumStorage.getInstance().get("a1").favorited);
    }

    @Test
    public void blockFromTheMenuHidesTheFollowButton() throws Exception {
        UserHeaderView header = (UserHeaderView) show(R.layout.rv_view_user_header);
        header.setUserId("u2");
        User ben = user("u2");
        UserStorage.getInstance().push(ben);
        StartTest.settle();
        assertEquals(View.VISIBLE, header.findViewById(R.id.follow_button).getVisibility());

        // Posts the same event the menu would, with the block flag set to the opposite of the
        // user's current blocked value.
        bus.post(new OnTap.MenuItem.UserAction(null, !ben.blocked, ben, 3)); // as UserMenuDecorator's block item
        await(() -> user("u2").blocked && header.findViewById(R.id.follow_button).getVisibility() == View.GONE);
        assertTrue(user("u2").blocked);
        assertEquals(View.GONE, header.findViewById(R.id.follow_button).getVisibility());
    }
}
