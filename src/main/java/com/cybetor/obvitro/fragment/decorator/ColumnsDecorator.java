/*
 * Lays a fragment's RecyclerView out in columns, with spacing between items and padding around the
 * list. The static helpers write resource ids and flags into the fragment's argument Bundle and
 * register the class with Decorator. onCreate reads those arguments back and resolves them to a
 * column count and pixel sizes. getLayoutManager builds a grid or staggered grid manager when
 * there is more than one column. setupRecycler then adds the spacing decoration and padding, and
 * onDestroyView drops the objects tied to the old view.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.Fixed;
import com.cybetor.obvitro.adapter.SimpleSeparatorDecorator;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;

public class ColumnsDecorator extends Decorator implements Decorator.RecyclerDecorator, Decorator.RecyclerLayoutManagerInstigator {

    /**
     * Keys are prefixed with the class name so they stay distinct from other entries in the shared
     * argument Bundle.
     */
    private static final String KEY_COLUMN_COUNT_RES_ID = "ColumnsDecorator.KEY_COLUMN_COUNT_RES_ID";
    private static final String KEY_COLUMN_PADDING_RES_ID = "ColumnsDecorator.KEY_COLUMN_PADDING_RES_ID";
    public static final String KEY_EXTERNAL_PADDING_RES_ID = "ColumnsDecorator.KEY_EXTERNAL_PADDING_RES_ID";
    private static final String KEY_IS_STAGGERED = "ColumnsDecorator.KEY_IS_STAGGERED";
    private static final String KEY_DISABLE_HEADER_SPACING = "ColumnsDecorator.KEY_DISABLE_HEADER_SPACING";
    private static final String KEY_TOP_MARGIN = "ColumnsDecorator.KEY_TOP_MARGIN";

    /**
     * Call to enable this decorator
     */
    public static void apply(Bundle b , @DimenRes int columnCountResId, @DimenRes int columnPaddingResId, @DimenRes int externalPaddingResid) {
        b.putInt(KEY_COLUMN_COUNT_RES_ID, columnCountResId);
        b.putInt(KEY_COLUMN_PADDING_RES_ID, columnPaddingResId);
        b.putInt(KEY_EXTERNAL_PADDING_RES_ID, externalPaddingResid);
        Decorator.append(b, ColumnsDecorator.class);
    }

    /**
     * Call to enable this decorator with default padding
     */
    public static void apply(Bundle b, @IntegerRes int columnCountResId) {
        b.putInt(KEY_COLUMN_COUNT_RES_ID, columnCountResId);
        Decorator.append(b, ColumnsDecorator.class);
    }

    /**
     * Columns only where the count resource gives more than one (e.g. tablets); one column stays a
     * plain list.
     */
    public static void applyIfNecessary(Bundle b, @IntegerRes int columnCountResId, @DimenRes int columnPaddingResId) {
        // The count is resolved when this is called, so with one column nothing is stored and the
        // decorator is never registered.
        if (App.the().getResources().getInteger(columnCountResId) > 1) {
            b.putInt(KEY_COLUMN_COUNT_RES_ID, columnCountResId);
            b.putInt(KEY_COLUMN_PADDING_RES_ID, columnPaddingResId);
            Decorator.append(b, ColumnsDecorator.class);
        }
    }

    /**
     * When calling {@link #apply}, also call this and pass the same Bundle if you want staggered
     * grid layout manager
     */
    public static void setStaggered(Bundle b) {
        b.putBoolean(KEY_IS_STAGGERED, true);
    }

    /**
     * When calling {@link #apply}, also call this and pass the same Bundle if you want to disable
     * header spacing in the columns
     */
    public static void setDisableHeaderSpacing(Bundle b) {
        b.putBoolean(KEY_DISABLE_HEADER_SPACING, true);
    }

    /**
     * Can be added when calling {@link #apply}
     */
    public static void setTopMargin(Bundle b, @DimenRes int topPadding) {
        b.putInt(KEY_TOP_MARGIN, topPadding);
    }

    /**
     * Pixel sizes and flags are filled in by onCreate; topMargin stays -1 unless a top-margin
     * resource was supplied.
     */
    private int columnCount = 0;
    private int columnPadding = 0;
    private int externalPadding = 0;
    private boolean isStaggered = false;
    private boolean disableHeaderSpacing = false;
    private SimpleSeparatorDecorator spacingDecorator;
    private GridLayoutManager layoutManager;
    private int topMargin = -1;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        super.onCreate(fragment, savedInstanceState);
        Bundle b = fragment.getArguments();
        // Keys left out by the shorter apply overload fall back to the card column and padding
        // resources.
        int columnCountResId = b.getInt(KEY_COLUMN_COUNT_RES_ID, R.integer.card_columns);
        int columnPaddingResId = b.getInt(KEY_COLUMN_PADDING_RES_ID, R.dimen.card_padding);
        int externalPaddingResId = b.getInt(KEY_EXTERNAL_PADDING_RES_ID, R.dimen.card_external_padding);
        columnCount = App.the().getResources().getInteger(columnCountResId);
        columnPadding = App.the().getResources().getDimensionPixelSize(columnPaddingResId);
        // A single column needs no outer padding, because the list branch of setupRecycler pads
        // only the top.
        if (columnCount == 1) {
            externalPadding = 0;
        } else {
            externalPadding = App.the().getResources().getDimensionPixelSize(externalPaddingResId);
        }

        isStaggered = b.getBoolean(KEY_IS_STAGGERED, false);
        disableHeaderSpacing = b.getBoolean(KEY_DISABLE_HEADER_SPACING, false);
        // -1 marks that setTopMargin was never called; a resolved margin of 0 still counts as set.
        int topMarginRes = b.getInt(KEY_TOP_MARGIN, -1);
        if (topMarginRes != -1) {
            topMargin = fragment.getResources().getDimensionPixelSize(topMarginRes);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing spacingDecorator makes the next setupRecycler build a fresh decoration for the
        // new view.
        layoutManager = null;
        spacingDecorator = null;
    }

    @Override
    public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        int searchBarHeight = 0;
        // The search bar height becomes the top padding, so the first row starts below the bar.
        if(fragment.decorators().hasType(SearchDiscoverDecorator.class)){
            searchBarHeight = SearchDiscoverDecorator.searchbarHeight();
        }
        if (columnCount == 1) {
            if (spacingDecorator == null) {
                spacingDecorator = new SimpleSeparatorDecorator(0, 0, 0, columnPadding, disableHeaderSpacing);
            }
            // Removing before adding keeps repeated setupRecycler calls from attaching the same
            // decoration twice.
            recyclerView.removeItemDecoration(spacingDecorator);
            recyclerView.addItemDecoration(spacingDecorator);
            recyclerView.setPadding(0, searchBarHeight, 0, 0);
        } else {

            // layoutManager is non-null only when getLayoutManager has already built a
            // non-staggered grid, so the span lookup needs that call to come first.
            if (layoutManager != null) {
                GridLayoutManager.SpanSizeLookup ssl = wrapAdapter.createSpanSizeLookup(columnCount);
                layoutManager.setSpanSizeLookup(ssl);
            }
            if (spacingDecorator == null) {
                // Each item gets half the column padding on both sides, so neighbouring items end
                // up one full columnPadding apart; e.g. 16 px padding gives 8 + 8.
                spacingDecorator = new SimpleSeparatorDecorator(columnPadding / 2, 0, columnPadding / 2, columnPadding, disableHeaderSpacing);
            }
            recyclerView.removeItemDecoration(spacingDecorator);
            recyclerView.addItemDecoration(spacingDecorator);
            // Top padding is chosen in this order: search bar height, then an explicit top margin,
            // then the external padding.
            if(searchBarHeight == 0){
                if(topMargin >= 0){
                    searchBarHeight = topMargin;
                } else{
                    searchBarHeight = externalPadding;
                }
            }
            // The sides drop half the column padding and the bottom drops a whole one, offsetting
            // the per-item spacing; with external 24 and column 16 this gives side padding 16 and
            // bottom padding 8.
            recyclerView.setPadding(externalPadding - columnPadding / 2, searchBarHeight, externalPadding - columnPadding / 2, externalPadding - columnPadding);
        }

        // Without this, items would be clipped at the padding edge instead of scrolling through
        // it.
        recyclerView.setClipToPadding(false);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager(RecyclerView recycler) {
        // Reset first so a staggered or single-column result leaves no old grid behind for
        // setupRecycler to set a span lookup on.
        layoutManager = null;
        RecyclerView.LayoutManager manager = null;
        // One column returns null here.
        if (columnCount != 1) {
            if (isStaggered) {
                manager = new Fixed.StaggeredGridLayoutManager(columnCount, 1);
            } else {
                // Only this grid manager is kept in the field, because setupRecycler sets the span
                // size lookup on it.
                layoutManager = new Fixed.GridLayoutManager(recycler.getContext(), columnCount, 1, false);
                manager = layoutManager;
            }
        }

        return manager;
    }
}
