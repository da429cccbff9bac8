/*
 * Finds a card's header views and sets up a photo grid whose target item size is a third of the
 * card width, then passes the grid's photo taps to a listener. The constructor gives the grid's
 * adapter its own Bus and the span lookup through a context factory. GridPhotoHolder rows post
 * taps on the bus from their context, so taps land on gridBus and not on the page bus. bindPhotos
 * hands the same list to the lookup and the adapter. onPhotoTap receives taps only between attach
 * and dettach.
 */
package com.obvitro.holders;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.GridSpanSizeLookup;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.GenericListAdapter;
import com.obvitro.generics.GenericResolver;
import com.obvitro.sdk.Photo;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The header and photo grid of a grid card (card_grid): photo taps of the grid come in on the
 * grid's own bus while the card is attached and go to the listener; bus is the page's bus.
 */
public class GridHelper {

    public interface Listener {
        void onGridPhotoClicked(OnTap.Photo photo, View view);
    }

    public final Bus bus;
    public final TextView title;
    public final TextView subtitle;
    public final ImageView icon;
    public final com.obvitro.ui.view.CollapsibleButton follow;
    /**
     * Each card has its own private bus, so one grid's taps reach only this helper.
     */
    private final Bus gridBus = new Bus();
    private final GridSpanSizeLookup lookup;
    private final GenericListAdapter adapter;
    private ArrayList<Photo> photos = new ArrayList<>();
    private Listener listener;

    public GridHelper(GenericHolder holder) {
        View v = holder.itemView;
        bus = BusService.get(holder.getContext());
        title = (TextView) v.findViewById(R.id.title);
        subtitle = (TextView) v.findViewById(R.id.card_header_subtitle);
        icon = (ImageView) v.findViewById(R.id.icon);
        follow = (com.obvitro.ui.view.CollapsibleButton) v.findViewById(R.id.card_header_follow_button);
        // The span count equals the width in pixels, so one span is one pixel. For example, a
        // 1080-px screen gives 1080 spans and a 360-px target item.
        int width = getCardWidth();
        lookup = new GridSpanSizeLookup(width, width / 3f, 0, 0);
        GenericContextFactory factory = new GenericContextFactory()
                .registerService(BusService.BUS_SERVICE, gridBus)
                .registerService(GridSpanSizeLookup.GRID_LOOKUP_SERVICE, lookup);
        adapter = new GenericListAdapter(new GenericResolver(factory).registerHolder(GridPhotoHolder.class), null, null);
        GridLayoutManager manager = new GridLayoutManager(v.getContext(), width);
        manager.setSpanSizeLookup(lookup);
        RecyclerView recycler = (RecyclerView) v.findViewById(R.id.recycler);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(adapter);
    }

    /** A card takes the screen's width. */
    public static int getCardWidth() {
        return DeviceInfo.get(App.the()).widthPixels;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void bindPhotos(ArrayList<Photo> photos) {
        // Null becomes an empty list, so the lookup, the adapter and ids() never iterate null.
        this.photos = photos == null ? new ArrayList<Photo>() : photos;
        // The lookup gets the new list first, so it already describes these photos when the
        // adapter's rows are laid out.
        lookup.onListUpdated(this.photos);
        adapter.replace(this.photos);
    }

    public List<String> ids() {
        ArrayList<String> ids = new ArrayList<>();
        // Ids follow the order of the last bound list. The result is empty before any bind.
        for (Photo photo : photos) ids.add(photo.id);
        return ids;
    }

    public void attach() {
        gridBus.register(this);
    }

    /**
     * Otto throws when it unregisters an object that is not registered, so each dettach must
     * follow an attach.
     */
    public void dettach() {
        gridBus.unregister(this);
    }

    @Subscribe
    public void onPhotoTap(OnTap.Photo tap) {
        // The view carried by the tap is passed on as the clicked view. With no listener set, the
        // tap is dropped.
        if (listener != null) listener.onGridPhotoClicked(tap, tap.view);
    }
}
