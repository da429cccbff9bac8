package com.cybetor.obvitro.bus;

import android.support.v7.widget.RecyclerView;

/**
 * Pull to refresh on a recycler; the decorators of that recycler reload its list from the front.
 */
public class OnRefreshEvent {
    public final RecyclerView recyclerView;

    public OnRefreshEvent(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
