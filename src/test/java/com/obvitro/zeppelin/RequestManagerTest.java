/*
 * Drives a RequestManager over the popular-photos feed with pages of two. The first page loads
 * through manage, and a scroll callback loads the second. enqueueBack then pages until the manager
 * reports the feed exhausted. The test finishes by checking that no photo id appears twice in the
 * list.
 */
package com.obvitro.zeppelin;


import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.stub.ApiTest;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cybetor.obvitro.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Paging a feed from the API stand-in into storage, as the list screens drive it. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest extends ApiTest {

    @Test
    public void scrollingPagesTheFeedUntilItIsExhausted() throws Exception {
        final RequestManager rm = new RequestManager().setDefaultTag("RequestManagerTest");
        rm.manage(ObviTro.popularPhotos().limit(2).storeList(Photo.class).in(PhotoStorage.getInstance()), App.queue, 0);
        await(() -> rm.list.size() == 2);
        assertEquals(2, rm.list.size());

        // the list's own scroll listener asks for the next page near the end
        new RequestManagerScrollListener(rm, App.queue).onScroll(null, 0, 2, 2);
        await(() -> rm.list.size() == 4);
        assertEquals(4, rm.list.size());

        // Capped at ten rounds, so a feed that never ends fails at the assertion below instead of
        // looping forever.
        for (int i = 0; i < 10 && !rm.isExhausted(); i++) {
            final int size = rm.list.size();
            assertTrue(rm.enqueueBack(App.queue));
            // The last page may add no rows yet still mark the feed as ended, so the wait also
            // stops on exhaustion.
            await(() -> rm.list.size() > size || rm.isExhausted());
        }
        assertTrue(rm.isExhausted());
        // Once the feed is exhausted, enqueueBack sends nothing and returns false.
        assertFalse(rm.enqueueBack(App.queue));
        assertEquals(rm.list.size(), new HashSet<>(rm.list.ids()).size());
    }
}
