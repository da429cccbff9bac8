/*
 * Wraps any adapter set on the grid in HeaderViewGridAdapter, which puts one row of cells per
 * header before the wrapped items and shifts item positions by headers times columns. Adding a
 * header and changing the column count make the wrapper recount, and it also forwards the wrapped
 * adapter's change notifications.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with full-width header rows above its items. Each header takes a whole row: its
 * first cell holds the header, the other cells of the row are empty views of the same height.
 */
public class HeaderGridView extends GridView {

    /**
     * Holds the FullWidthFixedViewLayout containers, not the views passed in. Index i is the
     * header of grid row i.
     */
    private final List<View> headers = new ArrayList<>();
    private HeaderViewGridAdapter wrapper;
    private boolean headerPaddingDisabled;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        FullWidthFixedViewLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(v);
        headers.add(container);
        // Without a wrapper there is nothing to refresh, because a wrapper made later reads this
        // list directly.
        if (wrapper != null) wrapper.notifyDataSetChanged();
    }

    /** When true, headers span the whole view and ignore the grid's left and right padding. */
    public void setHeaderPaddingDisabled(boolean disabled) {
        headerPaddingDisabled = disabled;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Header cells depend on the column count, so every item position moves when it changes.
        if (wrapper != null) wrapper.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        wrapper = adapter == null ? null : new HeaderViewGridAdapter(adapter);
        super.setAdapter(wrapper);
    }

    public ListAdapter getWrappedAdapter() {
        return wrapper == null ? null : wrapper.getWrappedAdapter();
    }

    private int columns() {
        // Clamped to at least 1 so headerCells and the division and modulo in getView never use
        // zero or a negative count.
        return Math.max(1, getNumColumns());
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    /** A header's container: as wide as the grid, whatever the column width. */
    public class FullWidthFixedViewLayout extends FrameLayout {

        public FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            HeaderGridView grid = HeaderGridView.this;
            // The grid's measured width replaces the column width. In a 320 px grid padded 10 px
            // each side, the header gets 300 px.
            int width = grid.getMeasuredWidth();
            if (!headerPaddingDisabled) width -= grid.getPaddingLeft() + grid.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Shifts the container left by its own left edge so it starts at the parent's left
            // edge, matching the unpadded width from onMeasure.
            if (headerPaddingDisabled) offsetLeftAndRight(-getLeft());
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /** The item adapter behind the header rows. */
    public class HeaderViewGridAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        HeaderViewGridAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Re-sends the wrapped adapter's notifications from the wrapper, which is the adapter
            // the GridView observes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        public int getHeadersCount() {
            return headers.size();
        }

        private int headerCells() {
            // Two headers in a 3-column grid take positions 0 to 5, so wrapped item 0 sits at
            // position 6.
            return headers.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells are never enabled, which is why areAllItemsEnabled returns false.
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps header and filler views out of recycling, so a header is
            // never handed to the wrapped adapter as convertView.
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) return adapter.getView(position - headerCells(), convertView, parent);
            // With 3 columns, position 4 gives row 1 and column 1, so it gets a filler for header
            // 1.
            View header = headers.get(position / columns());
            if (position % columns() == 0) {
                // A header still attached to another parent is detached first so that this grid
                // can add it.
                if (header.getParent() instanceof ViewGroup && header.getParent() != parent)
                    ((ViewGroup) header.getParent()).removeView(header);
                return header;
            }
            // the rest of a header's row: empty, as high as the header
            View filler = new View(parent.getContext());
            filler.setVisibility(View.INVISIBLE);
            // getHeight is 0 until the header has been laid out, so a filler can start at zero
            // height.
            filler.setMinimumHeight(header.getHeight());
            return filler;
        }
    }
}
