/*
 * Builds the album widget's RemoteViewsService under Robolectric, asks it for the grid factory of
 * album a1 and loads that factory, then compares the grid with the same album fetched directly
 * from the API. The counts must match, item 0 must be the photo with the largest updated value,
 * and item 0 must have a view.
 */
package com.cybetor.obvitro.os;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.stub.ApiStub;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The album widget's grid: the album's photos from the API, newest first. */
@RunWith(RobolectricTestRunner.class)
public class AlbumWidgetTest extends ApiTest {

    @Test
    public void gridHoldsTheAlbumsPhotosNewestFirst() throws Exception {
        ApiStub.reset();
        AlbumWidgetRemoteViewService service = Robolectric.buildService(AlbumWidgetRemoteViewService.class).create().get();
        Intent intent = new Intent();
        AlbumWidgetRemoteViewService.addIntentExtras(intent, "a1");
        RemoteViewsService.RemoteViewsFactory grid = service.onGetViewFactory(intent);
        // The factory is loaded explicitly, as a widget host does before it asks for the count or
        // the views.
        grid.onDataSetChanged();

        List<Photo> photos = ObviTro.albumPhotos("a1").sync().listOf(Photo.class);
        assertTrue(photos.size() > 1);
        assertEquals(photos.size(), grid.getCount());
        Photo newest = photos.get(0);
        // The newest photo is found by scanning updated instead of taking index 0, so the test
        // does not depend on the API's order. Because the comparison is strict, the earliest photo
        // in the list wins a tie.
        for (Photo p : photos) if (p.updated > newest.updated) newest = p;
        // Item ids are the hash code of the photo id, which ties grid position 0 to that newest
        // photo.
        assertEquals(newest.id.hashCode(), grid.getItemId(0));
        assertTrue(grid.getViewAt(0) != null);
    }
}
