/*
 * Flattens a storage list of batches into one card list for a RecyclerView and rebuilds it each
 * time the storage publishes an update. The storage subscription starts when an observer registers
 * and ends on unregister or tearDown. Each update swaps in a fresh list and calls the listener
 * before and after notifyDataSetChanged. A rebuild also replaces the timestamps list read by
 * timestampForPosition. Filtering swaps location cards for a prompt when permission is missing,
 * hides some cards in older batches, drops photo-grid cards without usable photos, removes cards
 * with a repeated title and may insert a recent nearby card.
 */
package com.cybetor.obvitro.adapter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.utils.Log;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.generics.GenericResolver;
import com.obvitro.sdk.Batch;
import com.obvitro.sdk.Card;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BatchAdapter extends GenericAdapter {

    /**
     * Only the first (most recent) batch may show these cards
     */
    private static List<String> EXCLUDE_FROM_OLDER = Arrays.asList("aroundYou", "popular", "enableLocation");

    /**
     * These cards should be excluded if they don't contain any photos
     */
    private static List<String> GRID_PHOTO_CARDS = Arrays.asList("aroundYou", "popular", "featuredAlbum", "featuredUser");

    /**
     * Deduplicate cards that should show up only once if they have the same title
     */
    private static List<String> DEDUPE_CARDS = Arrays.asList("blogPost", "mission", "featuredAlbum", "featuredUser");


    /**
     * Optional; called around every data-set change and cleared in tearDown.
     */
    private Listener listener;

    /**
     * Both callbacks get the update start time in whole seconds, the list shown before the update
     * and the rebuilt list; onPreNotify runs before notifyDataSetChanged and onPostNotify after
     * it.
     */
    public static interface Listener {
        void onPreNotify(long start, ArrayList prevItems, ArrayList newItems, Storage.Subscription.Action action);
        void onPostNotify(long start, ArrayList prevItems, ArrayList newItems, Storage.Subscription.Action action);
    }

    /**
     * A time row between the cards of two batches (TimeHolder); date is in seconds, like
     * Batch.generated.
     */
    public static class Timestamp {
        public long date;
    }

    /**
     * Read once in the constructor; on phones each batch after index 0 adds an extra leading
     * timestamp entry.
     */
    protected boolean isTablet;

    /**
     * Rebuilt on each successful sync: one batch.generated value per added card, plus on phones
     * one entry per later batch, so on phones it can be longer than items.
     */
    private ArrayList<Long> timestamps = new ArrayList<>();

    /**
     * Items are built here, so getItemCount is valid before any observer registers and before any
     * update arrives.
     */
    public BatchAdapter(GenericResolver resolver, Storage<Batch>.List data) {
        super(resolver);
        this.data = data;
        isTablet = DeviceInfo.get(App.the()).isTablet;
        this.items = syncFromData();
        setHasStableIds(false);
    }

    private final Storage.Subscription subscription = new Storage.Subscription() {
        @Override
        public void onUpdate(Action action) {
            long start = System.currentTimeMillis()/1000;
            // The old reference is kept only to hand to the listener alongside the new list.
            ArrayList prevItems = items;
            items = syncFromData();

            if (listener != null)
                listener.onPreNotify(start, prevItems, items, action);
            notifyDataSetChanged();
            if (listener != null)
                listener.onPostNotify(start, prevItems, items, action);

            Log.d(BatchAdapter.this, "Subscription.onUpdate. Action: "+action.name+". Data size: "+data.size());
        }
    };

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // Each registered observer calls subscribe again with the same subscription object.
        data.subscribe(subscription);
        Log.d(this, "registerAdapterDataObserver. Data size: "+data.size());
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Unsubscribes before the observer is removed, so no update arrives after an observer has
        // gone.
        data.unsubscribe(subscription);
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void tearDown() {
        super.tearDown();
        // Guards tearDown against a null data list.
        if (data != null)
            data.unsubscribe(subscription);
        listener = null;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // Cards get the absolute hash of their id string plus one, and other items use their
        // position; stable ids are turned off in the constructor.
        return item instanceof Card ? Math.abs(((Card)item).id.hashCode()) + 1 : position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private ArrayList items;

    final private Storage<Batch>.List data;

    /**
     * Any Throwable during the rebuild yields an empty list, so a failed sync blanks the adapter
     * while timestamps keeps its previous value.
     */
    private ArrayList syncFromData() {
        try {
            return syncFromDataUnsafe();
        } catch (Throwable t) {}
        return new ArrayList();
    }

    private ArrayList syncFromDataUnsafe() {
        // Either fine or coarse location permission counts as having location.
        boolean hasLocPermission = ContextCompat.checkSelfPermission(App.the(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(App.the(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        ArrayList ret = new ArrayList();
        ArrayList<Long> generated = new ArrayList<>();
        // Titles already shown for deduplicated card types, shared across all batches.
        ArrayList<String> titlez = new ArrayList();
        // Stays true until the first batch that is non-null and has a card list; null or failed
        // batches do not use it up.
        boolean first = true;

        // Only a nearby card from a batch generated within the last 30 minutes qualifies.
        Card bestAroundYouCard = hasLocPermission ? findLatestNearby(data, TimeUnit.MINUTES.toMillis(30)) : null;
        boolean hasNearbyRightNow = false;

        int size = data.size();
        for(int j=0;j<size;j++) {
            Batch batch;
            try {
                batch = data.get(j);
            } catch (Throwable t) {continue;}
            if(batch!=null && batch.cards!=null && batch.cards.items != null) {
                // This leading entry uses j > 0, not first, so it is added even when batch 0 was
                // skipped.
                if (!isTablet && j > 0)
                    generated.add(batch.generated);
                int itemsSize = batch.cards.items.size() ;
                for (int i = 0; i < itemsSize; i++) {
                    Card card;
                    try {
                        card = batch.cards.items.get(i);
                    } catch (Throwable t) {continue;}

                    // Without permission an aroundYou card is retyped in place to enableLocation,
                    // changing the stored card itself; with permission enableLocation cards are
                    // skipped.
                    if (!hasLocPermission && "aroundYou".equals(card.type))
                        card.type = "enableLocation";
                    else if (hasLocPermission && "enableLocation".equals(card.type))
                        continue;

                    // Example: a popular card in the second batch is dropped, and a featuredAlbum
                    // card in any batch stays only if hasAnyPhotos passes.
                    if ((first || !EXCLUDE_FROM_OLDER.contains(card.type))
                            && (!GRID_PHOTO_CARDS.contains(card.type) || hasAnyPhotos(card))) {

                        if (DEDUPE_CARDS.contains(card.type)) {
                            String title = title(card);
                            // A deduplicated card with a null or empty title is dropped, not just
                            // left undeduplicated.
                            if (TextUtils.isEmpty(title) || titlez.contains(title))
                                continue;
                            else
                                titlez.add(title);
                        }

                        if ("aroundYou".equals(card.type)) hasNearbyRightNow = true;
                        ret.add(card);
                        generated.add(batch.generated);
                    }
                }
                // Runs only for the first batch, and only if it had no aroundYou card. With one
                // card the insert index is 1, and with five it is 2. Its timestamp is appended
                // rather than inserted, which keeps the values right because every entry so far
                // belongs to this same batch.
                if (!hasNearbyRightNow && first && bestAroundYouCard != null) {
                    ret.add(Math.min(2, ret.size()), bestAroundYouCard);
                    generated.add(batch.generated);
                }
                first = false;
            }
        }
        // Only reached when the rebuild succeeds, so timestamps and items change together.
        timestamps = generated;
        return ret;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * An out-of-range position, or timestamps shorter than items, returns 0.
     */
    public long timestampForPosition(int position) {
        try { return timestamps.get(position); } catch (Exception e) {}
        return 0;
    }

    /**
     * Only the first card item is checked; an empty photo list, any null or zero-sized photo, or a
     * missing item list returns false.
     */
    private static boolean hasAnyPhotos(Card card) {
        try {
            if (card.items.get(0).photos.size() == 0)
                return false;

            for (int i = 0; i< card.items.get(0).photos.size(); i++) {
                Photo photo = card.items.get(0).photos.get(i);
                if (photo == null || photo.width < 1 || photo.height < 1)
                    return false;
            }
            return true;
        } catch (Exception e) {}
        return false;
    }

    /**
     * Title of the first card item, or null when the card has no items.
     */
    private static String title(Card card) {
        try {
            return card.items.get(0).title;
        } catch (Exception e) {}
        return null;
    }

    /**
     * Picks the aroundYou card with photos from the batch with the largest generated time, and on
     * ties keeps the earlier one. It returns null if that batch is older than extraTime. With no
     * match, latestNearbyCreatedAt stays 0, the age is huge and the result is null.
     */
    public static Card findLatestNearby(List<Batch> batches, long extraTime) {
        Card bestAroundYouCard = null;
        long latestNearbyCreatedAt = 0;

        int size = batches.size();
        for(int j=0;j<size;j++) {
            Batch batch;
            try {
                batch = batches.get(j);
            } catch (Throwable t) {continue;}
            if(batch!=null && batch.cards!=null && batch.cards.items != null) {
                int itemsSize = batch.cards.items.size() ;
                for (int i = 0; i < itemsSize; i++) {
                    Card card;
                    try {
                        card = batch.cards.items.get(i);
                    } catch (Throwable t) {continue;}

                    boolean hasPhotos = false;
                    try { hasPhotos = card.items.get(0).photos.size() > 0; } catch (Throwable t) {}

                    if ("aroundYou".equals(card.type) && hasPhotos
                            && (bestAroundYouCard == null || latestNearbyCreatedAt < batch.generated)) {
                        latestNearbyCreatedAt = batch.generated;
                        bestAroundYouCard = card;
                    }
                }
            }
        }

        // generated is in seconds, so it is multiplied by 1000 before being compared with
        // milliseconds; with extraTime at 30 minutes, a batch generated 31 minutes ago gives null.
        return System.currentTimeMillis() - latestNearbyCreatedAt * 1000l > extraTime ? null : bestAroundYouCard;
    }

}
