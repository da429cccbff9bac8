package com.cybetor.obvitro.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.obvitro.holders.CardBlogPost;
import com.obvitro.stub.ApiTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.cybetor.obvitro.StartTest.launch;
import static com.cybetor.obvitro.StartTest.logIn;
import static com.cybetor.obvitro.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A blog post as a blog card opens it (route "blog"): its page loads, and its share item shares its link. */
@RunWith(RobolectricTestRunner.class)
public class BlogPostTest extends ApiTest {

    static final String URL = "http://127.0.0.1/blog/blue-hour";

    @Before
    public void logInAnna() throws Exception {
        logIn("anna@example.com", "secret1");
    }

    @Test
    public void blogCardOpensThePostWhichSharesItsLink() throws Exception {
        MainActivity home = (MainActivity) launch();
        RecyclerView cards = null;
        for (android.support.v4.app.Fragment page : home.getSupportFragmentManager().findFragmentById(R.id.content).getChildFragmentManager().getFragments())
            if ("cards".equals(page.getArguments().getString("NavIntent.key.tag"))) cards = ((RecyclerViewFragment) page).recycler;
        CardBlogPost card = null;
        for (int i = 0; i < cards.getAdapter().getItemCount() && card == null; i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            if (cards.findViewHolderForAdapterPosition(i) instanceof CardBlogPost) card = (CardBlogPost) cards.findViewHolderForAdapterPosition(i);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.itemView.findViewById(R.id.card_photo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();

        ViewGroup post = (ViewGroup) home.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        assertTrue(shadowOf((WebView) post.getChildAt(1)).getLastLoadedUrl().startsWith(URL));
        ((Toolbar) post.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_share_blog_post, 0);
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(URL, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
