/*
 * Builds the photo picker's grid from the indexed photo list and keeps the grid's span lookup in
 * step with that list. The Presenter calls getAdapter during onLoad, and getAdapter creates the
 * lookup that setupRecycler later installs, so setupRecycler must run after it. onDropView undoes
 * the subscription and the services.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.Fixed;
import com.cybetor.obvitro.adapter.GridSpanSizeLookup;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.photopicker.IndexService;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.GenericPotatoAdapter;
import com.obvitro.generics.GenericResolver;
import com.obvitro.holders.DummyHolder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;

/**
 * The photo picker's grid ("upload" route): the device's photos of the metadata index
 * ({@link IndexService#getIndexedPhotos()}), three a row, shown by the route's holders. Opening it
 * starts the index service, which adds the photos taken since.
 */
public class DevicePhotosDecorator extends Deco implements Deco.InstigateGetLayoutId, Deco.InstigateGetAdapter,
        Deco.InstigateGetContextFactory, Storage.Subscription {

    private GenericContextFactory contextFactory;
    private GridSpanSizeLookup lookup;
    private Storage<Photo>.List list;

    @Override
    public int getLayoutId() {
        return R.layout.screen_recycler_view;
    }

    @Override
    public RecyclerView.Adapter getAdapter(Context context) {
        // A second call first drops the subscription on the previous list, so this decorator never
        // listens to two lists at once.
        if (list != null) list.unsubscribe(this);
        list = IndexService.getIndexedPhotos();
        // Only an empty list is loaded; a list already filled earlier is reused as it is.
        if (list.size() == 0) list.load();
        list.subscribe(this);
        context.startService(new Intent(context, IndexService.class));

        int width = DeviceInfo.get(context).widthPixels;
        // Each cell is a third of the screen width: on a 1080 px wide screen that is 360 px, which
        // gives three cells a row.
        lookup = new GridSpanSizeLookup(width, width / 3f, 0, 0);
        lookup.onListUpdated(list);
        // The holders reach the bus and the span lookup through services registered on the context
        // factory; bus is already set, because onEnterScope runs before the view is taken.
        GenericResolver resolver = new GenericResolver(getContextFactory()
                .registerService(BusService.BUS_SERVICE, bus)
                .registerService(GridSpanSizeLookup.GRID_LOOKUP_SERVICE, lookup))
                .dummyHolder(new DummyHolder.Builder());
        resolver.setBundle(getDecorated().getArguments());
        RequestDecorator.resolveHolders(resolver, getDecorated().getArguments());
        return new GenericPotatoAdapter<Photo>(resolver, list);
    }

    @Override
    public void setupRecycler(RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter genericAdapter) {
        // Built with the same pixel width as the lookup, and it replaces the linear manager that
        // the Presenter sets by default.
        Fixed.GridLayoutManager manager = new Fixed.GridLayoutManager(recyclerView.getContext(), DeviceInfo.get(recyclerView.getContext()).widthPixels);
        manager.setSpanSizeLookup(lookup);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public GenericContextFactory getContextFactory() {
        if (contextFactory == null) contextFactory = new GenericContextFactory();
        return contextFactory;
    }

    @Override
    public void onUpdate(Action action) {
        lookup.onListUpdated(list);
    }

    @Override
    public void onDropView(android.view.View view) {
        if (list != null) list.unsubscribe(this);
        if (contextFactory != null) contextFactory.tearDownServices();
        // Cleared so that the next getAdapter gets a fresh factory from getContextFactory instead
        // of one whose services were torn down.
        contextFactory = null;
        super.onDropView(view);
    }
}
