package com.obvitro.recyclerviewtools;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.obvitro.recyclerviewtools.scroll_controller.Builder;

public class RecyclerViewTools {

    /**
     * Brings the item at position to the top of the list, offset pixels below it; smooth scrolls
     * there instead of jumping (the offset is then not applied).
     */
    public static void scrollToPosition(RecyclerView recyclerView, int position, int offset, boolean smooth) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (smooth) {
            recyclerView.smoothScrollToPosition(position);
        } else if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Starts building the scroll listener that moves a floating header with a list.
     */
    public static Builder setupMotionControl(View header) {
        return new Builder(header);
    }
}
