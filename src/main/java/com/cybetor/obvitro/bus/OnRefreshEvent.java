package com.cybetor.obvitro.bus;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import mortar.MortarScope;

/**
 * Pull to refresh on a recycler, or on a screen (matched by its Mortar scope's name); the
 * decorators of that recycler or screen reload its list from the front.
 */
public class OnRefreshEvent {
    public final RecyclerView recyclerView;
    public final String scopeName;

    public OnRefreshEvent(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.scopeName = null;
    }

    public OnRefreshEvent(View screen) {
        this.recyclerView = null;
        MortarScope scope = MortarScope.getScope(screen.getContext());
        this.scopeName = scope == null ? null : scope.getName();
    }
}
