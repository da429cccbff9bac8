/*
 * Base RecyclerView adapter that hands item ids, view types and holder creation to a
 * GenericResolver, while subclasses supply items and the item count. Binding pushes the item, its
 * position and the resolver's bundle into the holder before calling the holder's bind. Attach and
 * detach events are forwarded to the holder.
 */
package com.obvitro.generics;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * This is a very generic Adapter that provides bare essentials
 * Use GenericListAdapter or GenericPotatoAdapter for more concrete use cases
 * <p/>
 * To use GenericAdapter subclass it and implement getItem and getItemCount
 */

public abstract class GenericAdapter extends RecyclerView.Adapter<GenericHolder> {

    protected GenericResolver resolver;

    public GenericAdapter(GenericResolver resolver) {
        this.resolver = resolver;
        // Stable ids are on by default because ids come from the resolver. Subclasses may turn
        // them off.
        setHasStableIds(true);
    }

    public abstract Object getItem(int position);

    @Override
    public long getItemId(int position) {
        return resolver.id(getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        return resolver.viewType(getItem(position));
    }

    @Override
    public GenericHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return resolver.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GenericHolder holder, int position) {
        Object item = getItem(position);
        // setData and setBundle run first, so bind already sees the item, position and bundle.
        holder.setData(item, position).setBundle(resolver.getBundle()).bind(item, position);
    }

    @Override
    public void onViewAttachedToWindow(GenericHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(GenericHolder holder) {
        // The holder is notified before super on detach, and after super on attach.
        holder.onViewDetachedFromWindow();
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * After teardown, every method that goes through the resolver throws a NullPointerException,
     * so call this only once the adapter is no longer bound to a list.
     */
    public void tearDown() {
        if (resolver != null) {
            resolver = null;
        }
    }
}
