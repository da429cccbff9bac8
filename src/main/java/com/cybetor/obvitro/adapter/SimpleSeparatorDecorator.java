/*
 * Gives every list item the same offsets on its four sides. When disableHeaderSpacing is set, an
 * item whose adapter view type is negative gets no offsets. Offsets of neighbouring items add up,
 * so a bottom of 8 and a top of 8 leave 16 px between two rows.
 */
package com.cybetor.obvitro.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space around every item of a list. With disableHeaderSpacing the rows a WrapAdapter
 * adds (headers, footers, sections: its negative view types) get none.
 */
public class SimpleSeparatorDecorator extends RecyclerView.ItemDecoration {

    private final int spaceLeft;
    private final int spaceTop;
    private final int spaceRight;
    private final int spaceBottom;
    private final boolean disableHeaderSpacing;

    /**
     * Keeps the spacing on every item, including items with negative view types.
     */
    public SimpleSeparatorDecorator(int spaceLeft, int spaceTop, int spaceRight, int spaceBottom) {
        this(spaceLeft, spaceTop, spaceRight, spaceBottom, false);
    }

    public SimpleSeparatorDecorator(int spaceLeft, int spaceTop, int spaceRight, int spaceBottom, boolean disableHeaderSpacing) {
        this.spaceLeft = spaceLeft;
        this.spaceTop = spaceTop;
        this.spaceRight = spaceRight;
        this.spaceBottom = spaceBottom;
        this.disableHeaderSpacing = disableHeaderSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION is returned when the view has no adapter position at this moment, for
        // example while it is being removed; such a view keeps the normal spacing.
        int position = parent.getChildAdapterPosition(view);
        if (disableHeaderSpacing && position != RecyclerView.NO_POSITION && parent.getAdapter() != null
                && parent.getAdapter().getItemViewType(position) < 0) {
            // All four sides set to zero.
            outRect.setEmpty();
        } else {
            outRect.set(spaceLeft, spaceTop, spaceRight, spaceBottom);
        }
    }
}
