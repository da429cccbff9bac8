package com.cybetor.obvitro.widgets;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

/**
 * Turns a list's item scrolling into pixels: each scroll reports how far a row that stayed on
 * screen moved (negative when the content moves up), or NaN when no row stayed to measure by.
 */
public class PixelScrollDetector implements AbsListView.OnScrollListener {

    public interface PixelScrollListener {
        void onScroll(AbsListView view, float delta);
    }

    private final PixelScrollListener listener;
    private SparseIntArray tops = new SparseIntArray();

    public PixelScrollDetector(PixelScrollListener listener) {
        this.listener = listener;
    }

    /** Takes the rows' current positions as the point the next delta is measured from. */
    public void syncState(AbsListView view) {
        tops = rowTops(view);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        SparseIntArray now = rowTops(view);
        float delta = Float.NaN;
        for (int i = 0; i < now.size(); i++) {
            int before = tops.get(now.keyAt(i), Integer.MIN_VALUE);
            if (before != Integer.MIN_VALUE) {
                delta = now.valueAt(i) - before;
                break;
            }
        }
        tops = now;
        if (delta != 0) {
            listener.onScroll(view, delta);
        }
    }

    private static SparseIntArray rowTops(AbsListView view) {
        SparseIntArray result = new SparseIntArray();
        int first = view.getFirstVisiblePosition();
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            result.put(first + i, child.getTop());
        }
        return result;
    }
}
