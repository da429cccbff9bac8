package com.obvitro.filters.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space between a list's items, filled with a drawable: height below each item but the last in a
 * vertical list, width after each item but the last in a horizontal one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final int width;
    private final Drawable divider;

    public DividerItemDecoration(int height, int width, Drawable divider) {
        this.height = height;
        this.width = width;
        this.divider = divider;
    }

    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.set(0, 0, width, height);
        }
    }

    @Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (width > 0) divider.setBounds(child.getRight(), child.getTop(), child.getRight() + width, child.getBottom());
            else divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height);
            divider.draw(c);
        }
    }
}
