/*
 * Lets a RecyclerView that takes a single scroll listener feed several: this one is attached, and
 * each callback is forwarded to every listener added through addListener, in the order they were
 * added.
 */
package com.obvitro.recyclerviewtools;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Passes scroll events on to each added listener, in the order they were added.
 */
public class OnScrollListener extends RecyclerView.OnScrollListener {

    private final ArrayList<RecyclerView.OnScrollListener> listeners = new ArrayList<>();

    /**
     * The same listener can be added more than once and then hears each event once for each add.
     */
    public void addListener(RecyclerView.OnScrollListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        for (RecyclerView.OnScrollListener listener : listeners) {
            listener.onScrollStateChanged(recyclerView, newState);
        }
    }

    /**
     * The loop walks the list itself, so listeners must not be added from inside these callbacks,
     * or the iterator throws a ConcurrentModificationException.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        for (RecyclerView.OnScrollListener listener : listeners) {
            listener.onScrolled(recyclerView, dx, dy);
        }
    }
}
