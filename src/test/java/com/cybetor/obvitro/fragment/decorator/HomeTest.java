package com.cybetor.obvitro.fragment.decorator;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybetor.obvitro.InstagramImportActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.obvitro.holders.CardGridAlbum;
import com.obvitro.holders.CardGridUser;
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
import static org.robolectric.Shadows.shadowOf;

/** The home after a logged-in start: its four tabs, the cards of the first one, and the Instagram upsell of the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ApiTest {

    @Before
    public void logIn() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
    }

    @Test
    public void cardsTabShowsTheBatchAndAUserCardOpensThatProfile() throws Exception {
        FragmentActivity home = (FragmentActivity) StartTest.launch();
        assertEquals(4, ((TabLayout) home.findViewById(R.id.tab)).getTabCount());

        RecyclerView cards = page(home, "cards").recycler;
        CardGridUser user = null;
        for (int i = 0; i < cards.getAdapter().getItemCount() && user == null; i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(i);
            if (holder instanceof CardGridUser) user = (CardGridUser) holder;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        user.itemView.findViewById(R.id.card_header).performClick();
        StartTest.settle();

        Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals(7, top.getArguments().getInt("NavIntent.key.type"));
        assertEquals("u3", top.getArguments().getString("NavIntent.key.userId"));
    }

    @Test
    public void albumCardFavouriteButtonFollowsItsTap() throws Exception {
        RecyclerView cards = page((FragmentActivity) StartTest.launch(), "cards").recycler;
        View follow = null;
        for (int i = 0; i < cards.getAdapter().getItemCount() && (follow == null || !follow.isShown()); i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(i);
            if (holder instanceof CardGridAlbum) follow = holder.itemView.findViewById(R.id.card_header_follow_button);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a ButterKnife click of an earlier test leaves its latch shut: the post that opens it died with that test's looper
        Field latch = DebouncingOnClickListener.class.getDeclaredField("enabled");
        latch.setAccessible(true);
        latch.setBoolean(null, true);
        boolean favourite = follow.isSelected();
        follow.performClick();
        assertEquals(!favourite, follow.isSelected());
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
        assertEquals(InstagramImportActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(NavigationIntent.getFantasticFour().getSerializable("NavigationIntent.key.decorator").toString().contains("InstagramUpsell"));
    }

    static RecyclerViewFragment page(FragmentActivity home, String tag) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            for (Fragment page : f.getChildFragmentManager().getFragments())
                if (tag.equals(page.getArguments().getString("NavIntent.key.tag"))) return (RecyclerViewFragment) page;
        return null;
    }
}
