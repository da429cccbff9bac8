/*
 * Supplies drop-in subclasses of the three support layout managers whose only change is
 * onLayoutChildren: each calls the base pass and swallows an IndexOutOfBoundsException from it.
 * The constructors just forward to the base ones, so each manager can replace its base class
 * wherever one is created in code.
 */
package com.cybetor.obvitro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView layout managers, fixed so that a layout pass racing a change of the adapter's
 * data ("Inconsistency detected", IndexOutOfBoundsException) leaves the list as it is until the
 * next pass instead of crashing the app.
 */
public class Fixed {

    public static class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {
        public LinearLayoutManager(Context context) {
            super(context);
        }

        public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * The four-argument constructor is the one RecyclerView uses when the manager is named in
         * a layout's XML; the grid and staggered managers here lack it.
         */
        public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Only IndexOutOfBoundsException is caught; any other exception from the layout pass
            // still propagates.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
    }

    public static class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {
        public GridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // As in the linear manager, a failing pass is dropped rather than rethrown; span
            // sizing still follows the base class.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
    }

    public static class StaggeredGridLayoutManager extends android.support.v7.widget.StaggeredGridLayoutManager {
        public StaggeredGridLayoutManager(int spanCount, int orientation) {
            super(spanCount, orientation);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
    }
}
