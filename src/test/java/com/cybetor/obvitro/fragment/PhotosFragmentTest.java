/*
 * Opens album "a1" in PhotosFragment through the main activity and checks the photos by adapter
 * position and by cells drawn in the grid. It then scrolls to the last item so the fragment asks
 * for the next page, and checks that the list manager is exhausted with no new items.
 */
package com.cybetor.obvitro.fragment;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.adapter.GridAdapter;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An album's photos in the legacy photo grid (PhotosFragment on ListFragment). */
@RunWith(RobolectricTestRunner.class)
public class PhotosFragmentTest extends ApiTest {

    /**
     * Signs in, waits out the debounce, navigates to album a1 and returns the content fragment as
     * a PhotosFragment.
     */
    private PhotosFragment openAlbumPhotos() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        MainActivity activity = (MainActivity) StartTest.launch();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        activity.navigateTo(NavigationIntent.getAlbumPhotos("a1", "city"));
        StartTest.settle();
        return (PhotosFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Each grid row holds several cells, so this counts children of every row whose tag is a
     * GridAdapter.ImageTag: four photos give 4 however they are split into rows.
     */
    private static int shownPhotos(AbsListView grid) {
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            for (int j = 0; row instanceof ViewGroup && j < ((ViewGroup) row).getChildCount(); j++) {
                if (((ViewGroup) row).getChildAt(j).getTag() instanceof GridAdapter.ImageTag) shown++;
            }
        }
        return shown;
    }

    @Test
    public void albumPhotosShowTheAlbumsPhotosInTheGrid() throws Exception {
        PhotosFragment photos = openAlbumPhotos();
        for (String id : new String[]{"p1", "p2", "p5", "p8"}) {
            // getPosition returns a negative value for an id the adapter does not hold.
            assertTrue(id, photos.adapter().getPosition(id) >= 0);
        }
        assertEquals(4, shownPhotos(photos.listView()));
    }

    @Test
    public void reachingTheEndFetchesThePageAfterTheHeldItemsAndStopsWhenEmpty() throws Exception {
        PhotosFragment photos = openAlbumPhotos();
        // Selecting the last item reaches the list's end, which starts the fetch of the next page.
        photos.listView().setSelection(photos.adapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        StartTest.settle();

        // The next page came back empty, so the manager is exhausted and still holds the same four
        // photos.
        assertTrue(photos.getCurrentManager().isExhausted());
        assertEquals(4, photos.getCurrentManager().list.size());
    }
}
