package com.cybetor.obvitro.bus;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The recycler (or the recycler of a screen) scrolled near its end; the decorators of that
 * recycler load the next page.
 */
public class OnLoadMoreEvent {
    public final RecyclerView recyclerView;

    public OnLoadMoreEvent(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public OnLoadMoreEvent(View screen) {
        this.recyclerView = findRecycler(screen);
    }

    static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
