package com.cybetor.obvitro.adapter;

import com.obvitro.sdk.Photo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The feed grid's justified rows. */
@RunWith(RobolectricTestRunner.class)
public class GridSpanSizeLookupTest {

    private static Photo photo(int width, int height) {
        Photo p = new Photo();
        p.width = width;
        p.height = height;
        return p;
    }

    @Test
    public void fullRowsFillTheWidthAndOtherItemsTakeAWholeRow() {
        GridSpanSizeLookup lookup = new GridSpanSizeLookup(1000, 300, 10, 10);
        // 4:3, 3:4, 16:9 at height 300 pass 1000 px together; then a non-photo; then one photo
        lookup.onListUpdated(Arrays.asList(photo(400, 300), photo(300, 400), photo(1600, 900), "header", photo(300, 300)));

        assertEquals(1000, lookup.getSpanSize(0) + lookup.getSpanSize(1) + lookup.getSpanSize(2));
        assertTrue(lookup.getSpanSize(0) > lookup.getSpanSize(1));
        assertEquals(1000, lookup.getSpanSize(3));
        // the last row is not full: its photo keeps the base height, 300 px wide plus spacing
        assertEquals(310, lookup.getSpanSize(4));
        assertEquals(1000, lookup.getSpanSize(99));
    }
}
