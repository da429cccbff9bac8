package com.obvitro.ui.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scrolls a list to its top without a long smooth scroll: a list far down first jumps to a few
 * items from the top, then glides the rest of the way.
 */
public class FastScrollToTop {

    private static final int GLIDE_ITEMS = 5;

    public FastScrollToTop(RecyclerView recycler) {
        RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
        if (layoutManager != null && layoutManager.getChildCount() > 0) {
            int first = layoutManager.getPosition(layoutManager.getChildAt(0));
            if (first > GLIDE_ITEMS && layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(GLIDE_ITEMS, 0);
            } else if (first > GLIDE_ITEMS) {
                recycler.scrollToPosition(GLIDE_ITEMS);
            }
        }
        recycler.smoothScrollToPosition(0);
    }
}
