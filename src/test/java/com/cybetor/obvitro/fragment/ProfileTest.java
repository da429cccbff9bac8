package com.cybetor.obvitro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActionBarActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.User;
import com.obvitro.stub.ApiTest;

import java.lang.reflect.Field;
import java.time.Duration;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles, following and finding friends, through the app as it starts, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ApiTest {

    @Before
    public void resetApi() throws Exception {
        // a ButterKnife click of an earlier test leaves its latch shut: the post that opens it died with that test's looper
        Field latch = DebouncingOnClickListener.class.getDeclaredField("enabled");
        latch.setAccessible(true);
        latch.setBoolean(null, true);
    }

    /** The home's profile tab: the own header and photos. */
    @Test
    public void ownProfileShowsInTheHome() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();
        android.support.v4.app.Fragment profile = screen(((FragmentActivity) home).getSupportFragmentManager(), 1);
        assertNotNull(profile);
        assertEquals("Anna Berg", ((TextView) profile.getView().findViewById(R.id.txt_title)).getText().toString());
        assertEquals(3, rows(profile));
    }

    /** The own profile's menu opens the liked photos. */
    @Test
    public void likedPhotosFromTheOwnProfile() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();
        aSecondLater();
        Toolbar toolbar = toolbarWith(home.getWindow().getDecorView(), R.id.menu_item_liked_photos);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_liked_photos, 0));
        StartTest.settle();

        RecyclerViewFragment liked = (RecyclerViewFragment) screen(((FragmentActivity) home).getSupportFragmentManager(), 14);
        assertEquals(2, rows(liked));
    }

    /** The own header's followers open the list of them. */
    @Test
    public void followersFromTheOwnProfile() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();
        aSecondLater();
        ((RecyclerViewFragment) screen(((FragmentActivity) home).getSupportFragmentManager(), 1)).recycler.findViewById(R.id.txt_followers).performClick();
        StartTest.settle();

        android.support.v4.app.Fragment followers = screen(((FragmentActivity) home).getSupportFragmentManager(), 23);
        assertEquals(2, rows(followers));
    }

    /** Find friends from the own profile's menu: the other users, and an invite by e-mail. */
    @Test
    public void findFriendsFromTheOwnProfile() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();
        aSecondLater();
        toolbarWith(home.getWindow().getDecorView(), R.id.menu_item_find_friends).getMenu().performIdentifierAction(R.id.menu_item_find_friends, 0);
        StartTest.settle();

        android.support.v4.app.Fragment friends = screen(((FragmentActivity) home).getSupportFragmentManager(), 19);
        assertEquals(3, rows(friends));
        friends.getView().findViewById(R.id.invite).performClick();
        StartTest.settle();
        // the invite mail itself, as no chooser resolves here (Tools.testIntent)
        assertEquals(home.getString(R.string.invite_friends_app_mail_subject), shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Following from another user's profile: the header's button turns and both counts rise on the API. */
    @Test
    public void followFromAProfile() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        android.support.v4.app.Fragment profile = open(StartTest.launch(), NavigationIntent.getUserProfile("u3"), 7);
        assertEquals("Cleo Lind", ((TextView) profile.getView().findViewById(R.id.txt_title)).getText().toString());
        View follow = profile.getView().findViewById(R.id.btn_follow);
        assertFalse(follow.isSelected());

        follow.performClick();
        StartTest.settle();
        assertTrue(follow.isSelected());
        assertTrue(user("u3").following);
        assertEquals(1, user("u3").totalFollowers);
        assertEquals(3, user("me").totalFriends);
    }

    /** Blocking from the profile's menu: the API blocks, the follow ends and the profile shows the blocked notice. */
    @Test
    public void blockFromAProfile() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();
        android.support.v4.app.Fragment profile = open(home, NavigationIntent.getUserProfile("u2"), 7);
        Toolbar toolbar = toolbarWith(home.getWindow().getDecorView(), R.id.menu_item_user_block);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_user_block, 0));
        StartTest.settle();

        assertTrue(user("u2").blocked);
        assertFalse(user("u2").following);
        assertEquals(View.GONE, profile.getView().findViewById(R.id.btn_follow).getVisibility());
        assertEquals(home.getString(R.string.unblock_user), toolbar.getMenu().findItem(R.id.menu_item_user_block).getTitle().toString());
    }

    /** Navigates the home to the bundle's screen as a tap does and returns it. */
    static android.support.v4.app.Fragment open(Activity home, Bundle screen, int type) throws Exception {
        aSecondLater();
        ((MainActionBarActivity) home).navigateTo(screen);
        StartTest.settle();
        return screen(((FragmentActivity) home).getSupportFragmentManager(), type);
    }

    /** The home drops a navigation within 555 ms of the one before (Debounce): a tap comes later. */
    static void aSecondLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The list's rows, headers left out. */
    public static int rows(android.support.v4.app.Fragment list) {
        return ((WrapAdapter) ((RecyclerViewFragment) list).recycler.getAdapter()).getWrapped().getItemCount();
    }

    static User user(String id) throws Exception {
        return ObviTro.user(id).with(App.the().account()).sync().objectOf(User.class);
    }

    static Toolbar toolbarWith(View v, int itemId) {
        if (v instanceof Toolbar && ((Toolbar) v).getMenu().findItem(itemId) != null && ((Toolbar) v).getMenu().findItem(itemId).isVisible()) return (Toolbar) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            Toolbar t = toolbarWith(((ViewGroup) v).getChildAt(i), itemId);
            if (t != null) return t;
        }
        return null;
    }

    /** The shown fragment of the given NavIntent type, searched through the child fragments. */
    static android.support.v4.app.Fragment screen(FragmentManager fm, int type) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("NavIntent.key.type", -1) == type && f.getView() != null) return f;
            android.support.v4.app.Fragment child = screen(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
