package com.cybetor.obvitro.bus;

import android.support.v7.widget.RecyclerView;

/**
 * The recycler scrolled near its end; the decorators of that recycler load the next page.
 */
public class OnLoadMoreEvent {
    public final RecyclerView recyclerView;

    public OnLoadMoreEvent(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
