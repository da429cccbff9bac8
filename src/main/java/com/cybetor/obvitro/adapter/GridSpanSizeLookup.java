package com.cybetor.obvitro.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.R;
import com.obvitro.generics.GenericPotatoAdapter;
import com.obvitro.sdk.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays photos out in justified rows: photos are put side by side at the base height until a row
 * is wider than the screen, then the row is scaled to the screen width exactly, so every photo
 * keeps its proportions. The grid has one span per pixel of the width; an item's span size is its
 * width with its share of the spacing. Anything that isn't a photo takes a whole row, and the
 * last, unfilled row stays at the base height.
 */
public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup implements GenericPotatoAdapter.SubscriptionListener {

    /** Service name under which holders find the lookup in their context. */
    public static final String GRID_LOOKUP_SERVICE = "com.cybetor.obvitro.adapter.GridSpanSizeLookup.GRID_LOOKUP_SERVICE";

    /**
     * The size of an item's picture and the spacing around it.
     */
    public static class GridData {
        public final int width;
        public final int height;
        public final Rect margins;

        public GridData(int width, int height, Rect margins) {
            this.width = width;
            this.height = height;
            this.margins = margins;
        }

        int span() {
            return width + margins.left + margins.right;
        }
    }

    /**
     * Puts the spacing of the items' GridData (their tag) around them.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            Object data = view.getTag(R.id.grid_span_size_lookup_tag_id);
            if (!(data instanceof GridData)) data = view.getTag();
            if (data instanceof GridData) {
                outRect.set(((GridData) data).margins);
            } else {
                outRect.setEmpty();
            }
        }
    }

    protected final int width;
    protected final float height;
    private final int spacingH;
    private final int spacingV;
    private final ArrayList<GridData> items = new ArrayList<>();

    public GridSpanSizeLookup(int width, float height, int spacingH, int spacingV) {
        this.width = width;
        this.height = height;
        this.spacingH = spacingH;
        this.spacingV = spacingV;
    }

    @Override
    public void onListUpdated(List data) {
        items.clear();
        ArrayList<Photo> row = new ArrayList<>();
        float rowAspect = 0;
        for (Object item : data) {
            if (item instanceof Photo && ((Photo) item).width > 0 && ((Photo) item).height > 0) {
                Photo photo = (Photo) item;
                row.add(photo);
                rowAspect += aspect(photo);
                if (rowAspect * height + spacingH * row.size() >= width) {
                    addRow(row, (width - spacingH * row.size()) / rowAspect, true);
                    row.clear();
                    rowAspect = 0;
                }
            } else {
                addRow(row, height, false);
                row.clear();
                rowAspect = 0;
                items.add(new GridData(width - spacingH, (int) height, margins()));
            }
        }
        addRow(row, height, false);
        invalidateSpanIndexCache();
    }

    private static float aspect(Photo photo) {
        return (float) photo.width / photo.height;
    }

    private Rect margins() {
        return new Rect(spacingH / 2, spacingV / 2, spacingH - spacingH / 2, spacingV - spacingV / 2);
    }

    /**
     * A full row ends exactly at the screen width: its last photo takes what rounding left over.
     */
    private void addRow(List<Photo> row, float rowHeight, boolean full) {
        int used = 0;
        for (int i = 0; i < row.size(); i++) {
            int w = Math.round(aspect(row.get(i)) * rowHeight);
            if (full && i == row.size() - 1) w = width - used - spacingH;
            GridData data = new GridData(Math.max(1, w), Math.round(rowHeight), margins());
            used += data.span();
            items.add(data);
        }
    }

    /**
     * The item's width in pixels with its spacing; a whole row for positions not laid out (yet).
     */
    @Override
    public int getSpanSize(int position) {
        return position >= 0 && position < items.size() ? Math.min(width, items.get(position).span()) : width;
    }

    /**
     * Sizes the item's view and its picture for the position and returns their GridData.
     */
    public GridData setLayoutParams(View itemView, View img, int position) {
        GridData data = position >= 0 && position < items.size() ? items.get(position)
                : new GridData(width - spacingH, (int) height, margins());
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = data.span();
        lp.height = data.height + data.margins.top + data.margins.bottom;
        itemView.setLayoutParams(lp);
        lp = img.getLayoutParams();
        lp.width = data.width;
        lp.height = data.height;
        img.setLayoutParams(lp);
        return data;
    }
}
