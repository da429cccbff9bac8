/*
 * Logs in before each test, launches the main activity and uses blogCard to find the first
 * blog-post card holder on the home's "cards" page. The first test taps that card's photo and
 * checks the opened screen's web view URL and the text of its share intent. The second test
 * rebinds the same holder with a card built in code and checks that the holder's views and slug
 * follow the new post. Each tap or navigation comes only after the main looper has idled a second.
 */
package com.cybetor.obvitro.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.obvitro.holders.CardBlogPost;
import com.obvitro.sdk.BlogPost;
import com.obvitro.sdk.Card;
import com.obvitro.sdk.CardItem;
import com.obvitro.stub.ApiTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static com.cybetor.obvitro.StartTest.launch;
import static com.cybetor.obvitro.StartTest.logIn;
import static com.cybetor.obvitro.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A blog post as a blog card opens it (route "blog"): its page loads, and its share item shares its
 * link. A card reused for a post without a photo shows that post.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogPostTest extends ApiTest {

    /**
     * The loaded URL only has to start with this, so a query may follow it, while the shared text
     * must equal it exactly.
     */
    static final String URL = "http://127.0.0.1/blog/blue-hour";

    @Before
    public void logInAnna() throws Exception {
        // Runs before each test, so launch() starts with this account signed in.
        logIn("anna@example.com", "secret1");
    }

    @Test
    public void blogCardOpensThePostWhichSharesItsLink() throws Exception {
        MainActivity home = (MainActivity) launch();
        CardBlogPost card = blogCard(home);
        card.itemView.findViewById(R.id.card_photo).performClick();
        // Idles the main looper so the click's posted work runs before settle() finishes the
        // navigation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();

        // The screen now in the content container; the test expects its second child to be the
        // post's WebView.
        ViewGroup post = (ViewGroup) home.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        assertTrue(shadowOf((WebView) post.getChildAt(1)).getLastLoadedUrl().startsWith(URL));
        ((Toolbar) post.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_share_blog_post, 0);
        // The share intent is wrapped in a chooser, so the text sits on the inner intent held in
        // EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(URL, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aCardReusedForAPostWithoutAPhotoShowsThatPost() throws Exception {
        CardBlogPost card = blogCard((MainActivity) launch());
        // The post has no photo set, which is the case this test covers.
        BlogPost post = new BlogPost();
        post.title = "Night light";
        post.category = "Tips";
        post.url = "http://127.0.0.1/blog/night-light";
        CardItem item = new CardItem();
        item.blogPost = post;
        Card next = new Card();
        next.items = new ArrayList<>(Collections.singletonList(item));
        // Binding the holder at position 0 replaces the post it showed; the test expects the
        // header subtitle to show the title and the slug to be the url's last path segment
        // ("…/blog/night-light" gives "night-light").
        card.bind(next, 0);
        assertEquals("Night light", ((TextView) card.itemView.findViewById(R.id.card_header_subtitle)).getText().toString());
        assertEquals("night-light", card.currentBlogSlug);
    }

    /**
     * Finds the child page tagged "cards" under the content fragment, then the first adapter
     * position whose holder is a CardBlogPost; returns null if no such card exists.
     */
    private static CardBlogPost blogCard(MainActivity home) {
        RecyclerView cards = null;
        for (android.support.v4.app.Fragment page : home.getSupportFragmentManager().findFragmentById(R.id.content).getChildFragmentManager().getFragments())
            if ("cards".equals(page.getArguments().getString("NavIntent.key.tag"))) cards = ((RecyclerViewFragment) page).recycler;
        CardBlogPost card = null;
        for (int i = 0; i < cards.getAdapter().getItemCount() && card == null; i++) {
            // Scrolling and idling lays out position i, because findViewHolderForAdapterPosition
            // only returns holders that are laid out.
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            if (cards.findViewHolderForAdapterPosition(i) instanceof CardBlogPost) card = (CardBlogPost) cards.findViewHolderForAdapterPosition(i);
        }
        // Leaves a second after the last layout, so the caller's first tap is not dropped as too
        // close to the navigation before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return card;
    }
}
