/*
 * Exercises the photo screens of the logged-in home. home() logs in, launches and idles for a
 * second. openFriendsFeedSlideShow builds on it: it navigates to a slideshow of the friends feed
 * and stores the content fragment and its SlideShowDecorator in the fields the two slideshow tests
 * read. The other tests post OnTap.Photo events on the activity's bus and inspect the fragment
 * that ends up in R.id.content, or scroll the friends feed to find a row that has an open-edit
 * action. The like test checks its result by fetching the photo again from the API stub.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.Manifest;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.adapter.PhotosPagerAdapter;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.OpenEditDialogFragment;
import com.cybetor.obvitro.fragment.ProfileTest;
import com.cybetor.obvitro.fragment.SinglePhotoFragment;
import com.cybetor.obvitro.fragment.SlideShowFragment;
import com.cybetor.obvitro.fragment.ViewPagerFragment;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.obvitro.holders.CardPhoto;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo opened from a feed: its detail (a tap on a feed photo), the slideshow a feed opens with
 * SlideShowFragment.makeSlideShow (type 20), and a like from there.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailTest extends ApiTest {

    /** anna's home; each test's clock starts again, the home's navigation debounce would not */
    static MainActivity home() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        MainActivity activity = (MainActivity) StartTest.launch();
        // A one-second idle lets the launched home run its posted start-up work before a test uses
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Set only by openFriendsFeedSlideShow. Both fields stay null in tests that do not call it.
     */
    private ViewPagerFragment slideShow;
    private SlideShowDecorator decorator;

    private void openFriendsFeedSlideShow() throws Exception {
        MainActivity activity = home();
        activity.navigateTo(SlideShowFragment.makeSlideShow(NavigationIntent.getFriendsFeed()));
        StartTest.settle();
        slideShow = (ViewPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // Takes the first decorator of the SlideShowDecorator class attached to the slideshow
        // fragment. The tests read the caption, title and like button through it.
        decorator = (SlideShowDecorator) slideShow.decorators().getFirstDecoratorOfType(SlideShowDecorator.class);
    }

    @Test
    public void tapOnAFeedPhotoOpensItsDetail() throws Exception {
        MainActivity activity = home();
        Photo photo = ObviTro.photo("p3").with(App.the().account()).sync().objectOf(Photo.class);

        // With 0 as the last argument the tap ends in the photo's detail. The likers test below
        // passes 5 and ends in a list instead.
        BusService.get(activity).post(new OnTap.Photo(photo, null, 0));
        StartTest.settle();

        SinglePhotoFragment detail = (SinglePhotoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        TextView caption = (TextView) detail.getView().findViewById(R.id.photo_detail_caption);
        assertEquals(photo.description, caption.getText().toString());
    }

    @Test
    public void tapOnTheLikersOpensThem() throws Exception {
        MainActivity activity = home();
        Photo photo = ObviTro.photo("p1").with(App.the().account()).sync().objectOf(Photo.class);

        BusService.get(activity).post(new OnTap.Photo(photo, null, 5));
        StartTest.settle();

        // On the stub, the screen opened for p1 shows two rows, counted through ProfileTest.rows.
        assertEquals(2, ProfileTest.rows(activity.getSupportFragmentManager().findFragmentById(R.id.content)));
    }

    @Test
    public void feedRowsMenuAndOpenEditButtonsOpenThePhotosOptionsAndTheEdit() throws Exception {
        // Granted before the home launches, so the permission already holds when the feed and the
        // edit button run.
        shadowOf(App.the()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = home();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(FantasticFourDecorator.FRIENDS);
        StartTest.settle();
        // The friends feed page is looked up by the tag its navigation bundle carries, and its
        // RecyclerView is taken from that page.
        RecyclerView feed = HomeTest.page(activity, NavigationIntent.getFriendsFeed().getString("NavIntent.key.tag")).recycler;
        CardPhoto row = null;
        // Walks adapter positions from 0. At each one it scrolls there and idles so the holder
        // gets bound, then stops at the first row whose data has an openEdit. The null check comes
        // first because an unbound position yields no holder.
        for (int i = 0; row == null || row.getData().openEdit == null; i++) {
            feed.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            row = (CardPhoto) feed.findViewHolderForAdapterPosition(i);
        }

        row.itemView.findViewById(R.id.photo_detail_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row menu shows as a popup window, so the test asks the application shadow for the
        // latest popup.
        assertTrue(shadowOf(App.the()).getLatestPopupWindow().isShowing());

        row.itemView.findViewById(R.id.photo_open_edit).performClick();
        // A two-second idle covers delayed work before the dialog fragment is added.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OpenEditDialogFragment));
    }

    @Test
    public void swipingTheSlideShowShowsTheNextPhotosCaption() throws Exception {
        openFriendsFeedSlideShow();
        PhotosPagerAdapter adapter = (PhotosPagerAdapter) slideShow.adapter;
        assertTrue(adapter.getCount() > 1);

        ((ViewPager) slideShow.getView().findViewById(R.id.pager)).setCurrentItem(1, false);
        StartTest.settle();

        Photo next = adapter.getItem(1);
        // The decorator's caption and title follow the current page, so after the switch they must
        // match the adapter's item 1.
        assertEquals(next.description, decorator.caption_full.getText().toString());
        assertEquals(next.user.fullname, decorator.title.getText().toString());
    }

    @Test
    public void likeButtonLikesThePhotoOnTheApi() throws Exception {
        openFriendsFeedSlideShow();
        Photo photo = ((PhotosPagerAdapter) slideShow.adapter).getItem(0);
        // The state before the click is kept because the click toggles it. The expected count goes
        // up or down depending on that state.
        boolean liked = photo.liked;
        int likes = photo.totalLikes;

        decorator.likeButton.performClick();
        StartTest.settle();

        Photo onApi = ObviTro.photo(photo.id).with(App.the().account()).sync().objectOf(Photo.class);
        assertEquals(!liked, onApi.liked);
        // Worked case: if the photo is not liked and has 10 likes, the API must afterwards show it
        // liked with 11 likes. If it is liked with 10, it must show not liked with 9.
        assertEquals(likes + (liked ? -1 : 1), onApi.totalLikes);
    }
}
