package com.obvitro.recyclerviewtools;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class StaggeredLayoutManagerUtils {

    /**
     * A staggered grid keeps the columns it gave its items; after items changed, this lets it lay
     * them out afresh so no gaps stay open.
     */
    public static void onItemChanged(RecyclerView recyclerView, int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).invalidateSpanAssignments();
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }
}
