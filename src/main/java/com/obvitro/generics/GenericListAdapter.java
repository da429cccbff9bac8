/*
 * Adapter over a private copy of a List. An optional Identifier supplies item ids, and an optional
 * empty view is shown while there are no items. replace swaps the copy, notifies RecyclerView, and
 * refreshes the empty view.
 */
package com.obvitro.generics;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GenericListAdapter extends GenericAdapter {

    public static interface Identifier {
        public long getItemId(Object data);
    }

    /**
     * Held weakly so the adapter does not keep the view alive.
     */
    WeakReference<View> _emptyView;
    protected List     data;
    protected Identifier identifier;

    public GenericListAdapter(GenericResolver resolver, List data, Identifier identifier) {
        super(resolver);
        // The list is copied, so later changes to the caller's list are not seen. A null list
        // becomes an empty list.
        this.data = data == null ? new ArrayList() : new ArrayList(data);
        this.identifier = identifier;
        // Overrides the base default: ids are stable only when an Identifier is given.
        setHasStableIds(identifier != null);
    }

    public void replace(List data) {
        this.data = data == null ? new ArrayList() : new ArrayList(data);
        notifyDataSetChanged();
        updateEmptyState(_emptyView != null ? _emptyView.get() : null);
    }

    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Without an Identifier the id comes from the resolver.
        return identifier != null ? identifier.getItemId(getItem(position)) : super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setEmptyView(View view) {
        if (_emptyView != null) {
            _emptyView.clear();
            _emptyView = null;
        }

        if (view != null) {
            _emptyView = new WeakReference<>(view);
        }

        updateEmptyState(view);
    }

    private void updateEmptyState(View view) {
        if (view != null) {
            // VISIBLE counts as showing the empty state. The view is changed only when that
            // differs from the current emptiness. For example, a GONE view over zero items becomes
            // VISIBLE, while an INVISIBLE view over items is left INVISIBLE.
            boolean wasEmpty = view.getVisibility() == View.VISIBLE;
            boolean isEmpty = this.isEmpty();
            if (wasEmpty != isEmpty) {
                view.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }
}
