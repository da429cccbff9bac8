/*
 * Switches a recycler fragment to a vertical staggered grid when the card_columns resource is
 * above 1. applyIfNecessary runs only on tablets: it flags the argument bundle and passes this
 * class to append.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.Fixed;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.generics.GenericAdapter;

public class StaggeredGridDecorator extends Decorator implements Decorator.RecyclerDecorator {

    private static final String IS_STAGGERED_GRID = GridDecorator.class.getCanonicalName()+".isGrid";

    @Override
    public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        // setup the grid
        int n = App.the().getResources().getInteger(R.integer.card_columns);
        // With 1 column or fewer, the recycler keeps its current layout manager; with 3, it gets
        // three vertical spans.
        if( n > 1 ) {
            StaggeredGridLayoutManager layoutManager = new Fixed.StaggeredGridLayoutManager(n , StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    public static void applyIfNecessary(Bundle bundle){
        // Phones leave the bundle unchanged.
        if( App.getDeviceInfo().isTablet ){
            bundle.putBoolean(IS_STAGGERED_GRID, true);
            append(bundle, StaggeredGridDecorator.class);
        }
    }
}
