/*
 * Base RecyclerView adapter that delegates view types, item ids and holder creation to a
 * GenericResolver, so subclasses supply only getItem and the item count. Stable ids are enabled,
 * so getItemId must return the same value for the same item across updates. Binding sets the item,
 * its position and the resolver's bundle on the holder before calling bind.
 */
package com.obvitro.recyclerviewtools.generics;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class GenericAdapter extends RecyclerView.Adapter<GenericHolder> {

    protected final GenericResolver resolver;

    public GenericAdapter(GenericResolver resolver) {
        super();
        this.resolver = resolver;
        setHasStableIds(true);
    }

    abstract public Object getItem(int position);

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
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(GenericHolder holder, int position) {
        Object item = getItem(position);
        holder.setData(item, position).setBundle(resolver.getBundle()).bind(item, position);
    }

    @Override
    public void onViewAttachedToWindow(GenericHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The holder's hook runs after the base call on attach and before it on detach, so the
        // hooks nest inside the adapter's own.
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(GenericHolder holder) {
        holder.onViewDetachedFromWindow();
        super.onViewDetachedFromWindow(holder);
    }
}
