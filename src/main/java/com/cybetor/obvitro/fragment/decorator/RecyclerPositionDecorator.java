/*
 * Saves the adapter position of a list's first visible child when its view is destroyed, keyed by
 * the fragment's request path, in a map shared by every instance; getPositionDataForKey returns
 * that entry, or null for an unknown key. setupRecycler must run before onDestroyView, which reads
 * the fragment and recycler stored there and then drops both.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.support.v7.widget.RecyclerView;

import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;

import java.util.HashMap;

/**
 * Remembers how far a list was scrolled, by its request path, so the same list shown again (e.g.
 * switched between list and grid) starts where the user left it.
 */
public class RecyclerPositionDecorator extends Decorator implements Decorator.RecyclerDecorator {

    public static class PositionData {
        public final int position;

        public PositionData(int position) {
            this.position = position;
        }
    }

    /**
     * Static, so saved positions outlive each fragment; a new save for the same path replaces the
     * old one.
     */
    private static final HashMap<String, PositionData> positions = new HashMap<>();

    private RecyclerViewFragment fragment;
    private RecyclerView recycler;

    public PositionData getPositionDataForKey(String key) {
        return positions.get(key);
    }

    @Override
    public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recycler, WrapAdapter adapter, GenericAdapter genericAdapter) {
        this.fragment = fragment;
        this.recycler = recycler;
    }

    @Override
    public void onDestroyView() {
        if (recycler != null && recycler.getChildCount() > 0) {
            int position = recycler.getChildAdapterPosition(recycler.getChildAt(0));
            // A child with no adapter position saves nothing, and an earlier entry for the path
            // stays.
            if (position != RecyclerView.NO_POSITION) {
                positions.put(fragment.getRequestBuilder().path, new PositionData(position));
            }
        }
        recycler = null;
        fragment = null;
    }
}
