/*
 * Applies search filters posted on the activity's event bus to a recycler's data. setupRecycler
 * holds on to the GenericPotatoAdapter and the list it had at that moment. Each SearchFilterEvent
 * then replaces the adapter's contents with the filter applied to that held list, so each new
 * filter starts from the same base rather than narrowing the previous result. The bus is fetched
 * in onCreate and subscribed only between onStart and onStop; onDestroyView drops the adapter
 * state.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.SearchFilterEvent;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.generics.GenericPotatoAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.storage.Storage;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class FilterStorageDecorator extends Decorator implements Decorator.RecyclerDecorator {

    private Bus bus;
    private GenericPotatoAdapter adapter;
    /**
     * The list the adapter held at setup. Filters always read from it and never from the adapter's
     * current, possibly filtered, contents.
     */
    private Storage.List originalList;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        bus = BusService.get(fragment.getActivity());
    }

    @Override
    public void onDestroy() {
        bus = null;
    }

    @Override
    public void onDestroyView() {
        originalList = null;
        adapter = null;
    }

    @Override
    public void onStart() {
        bus.register(this);
    }

    @Override
    public void onStop() {
        bus.unregister(this);
    }

    @Override
    public void setupRecycler(RecyclerViewFragment recyclerViewFragment, RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        // Adapters of any other type leave both fields null, which turns filter events into
        // no-ops.
        if (potatoAdapter instanceof GenericPotatoAdapter) {
            adapter = (GenericPotatoAdapter) potatoAdapter;
            originalList = adapter.getData();
        }
    }

    /**
     * Skipped before setup, and after onDestroyView, because adapter or list is null then.
     */
    @Subscribe
    public void onFilterEvent(SearchFilterEvent filterEvent) {
        if (adapter != null && originalList != null) {
            adapter.replace(filterEvent.filter(originalList));
        }
    }
}
