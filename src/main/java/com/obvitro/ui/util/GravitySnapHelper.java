/*
 * Changes a LinearSnapHelper for horizontal lists so the snapped item lines up by its start or end
 * edge instead of its centre. findSnapView picks the first or last visible item, or its neighbour
 * when that item is mostly off screen. calculateDistanceToFinalSnap then returns how far that
 * item's edge is from the padded edge. Both use one cached OrientationHelper.
 */
package com.obvitro.ui.util;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * Snaps a horizontal list so an item's start (Gravity.START) or end (Gravity.END) edge lines up
 * with the list's padding.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    private final int gravity;
    /**
     * Made lazily from the first layout manager passed in, and then reused.
     */
    private OrientationHelper helper;

    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
    }

    private OrientationHelper helper(RecyclerView.LayoutManager layoutManager) {
        if (helper == null) helper = OrientationHelper.createHorizontalHelper(layoutManager);
        return helper;
    }

    private boolean atEnd() {
        return gravity == Gravity.END;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        // A list that cannot scroll horizontally gets {0, 0}, so it is not moved.
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper h = helper(layoutManager);
            // With END, an item ending at 1050 px and an end after padding of 1000 px gives 50,
            // which scrolls the list 50 px forward.
            out[0] = atEnd()
                    ? h.getDecoratedEnd(targetView) - h.getEndAfterPadding()
                    : h.getDecoratedStart(targetView) - h.getStartAfterPadding();
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager) || !layoutManager.canScrollHorizontally()) {
            // Other layouts and vertical lists fall back to the plain centre snapping.
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        OrientationHelper h = helper(layoutManager);
        int position = atEnd() ? llm.findLastVisibleItemPosition() : llm.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) return null;
        View child = llm.findViewByPosition(position);
        // the item more than half out of the list gives way to its neighbour
        boolean mostlyShown = atEnd()
                ? h.getTotalSpace() - h.getDecoratedStart(child) >= h.getDecoratedMeasurement(child) / 2
                : h.getDecoratedEnd(child) >= h.getDecoratedMeasurement(child) / 2;
        if (mostlyShown) return child;
        int next = atEnd() ? position - 1 : position + 1;
        // When no neighbour exists in that direction, the partly hidden item itself is snapped.
        return next >= 0 && next < llm.getItemCount() ? llm.findViewByPosition(next) : child;
    }
}
