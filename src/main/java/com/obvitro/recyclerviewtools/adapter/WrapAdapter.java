package com.obvitro.recyclerviewtools.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obvitro.recyclerviewtools.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wraps an adapter with header views, footer views and optional section rows. Rows run:
 * headers, then the wrapped items (with their sections), then footers. A custom view, while set,
 * stands in place of the wrapped items. The wrapped adapter's own view types are used as they are;
 * the rows this adapter adds take negative view types and ids.
 */
public class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Makes a header view when the list first needs it.
     */
    public interface ViewFactory {
        View create(ViewGroup parent);
    }

    private static final int TYPE_SECTION = -1;

    private final RecyclerView.Adapter wrapped;
    private final AbstractSectionAdapter sectionAdapter;
    /** View or ViewFactory entries */
    private final List<Object> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private View customView;
    private boolean reverseOrder;
    private OnItemClickListener onItemClickListener;
    private RecyclerView clickRecycler;

    /** every added row gets its own view type, below TYPE_SECTION */
    private final HashMap<Object, Integer> entryTypes = new HashMap<>();
    private final HashMap<Integer, Object> typeEntries = new HashMap<>();
    private int lastType = TYPE_SECTION;

    /**
     * Passes the wrapped adapter's changes on, moved by the header count. With sections, reverse
     * order or a custom view the positions don't map one to one, so everything is redrawn.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (isPlain()) notifyItemRangeChanged(headers.size() + positionStart, itemCount);
            else notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (isPlain()) notifyItemRangeInserted(headers.size() + positionStart, itemCount);
            else notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (isPlain()) notifyItemRangeRemoved(headers.size() + positionStart, itemCount);
            else notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public WrapAdapter(RecyclerView.Adapter wrapped) {
        this(wrapped, null);
    }

    public WrapAdapter(RecyclerView.Adapter wrapped, AbstractSectionAdapter sectionAdapter) {
        this.wrapped = wrapped;
        this.sectionAdapter = sectionAdapter;
        setHasStableIds(wrapped.hasStableIds());
    }

    public RecyclerView.Adapter getWrapped() {
        return wrapped;
    }

    private boolean isPlain() {
        return sectionAdapter == null && !reverseOrder && customView == null;
    }

    // Headers, footers, custom view ///////////////////////////////////////////////////////////

    public void addHeader(View header) {
        addHeaderEntry(header);
    }

    public void addHeaderFactory(ViewFactory factory) {
        addHeaderEntry(factory);
    }

    private void addHeaderEntry(Object entry) {
        // one view can be shown once only
        if (headers.contains(entry)) return;
        headers.add(entry);
        notifyItemInserted(headers.size() - 1);
    }

    public void removeHeader(View header, boolean animate) {
        removeHeaderEntry(header, animate);
    }

    public void removeHeaderFactory(ViewFactory factory, boolean animate) {
        removeHeaderEntry(factory, animate);
    }

    private void removeHeaderEntry(Object entry, boolean animate) {
        int index = headers.indexOf(entry);
        if (index < 0) return;
        headers.remove(index);
        if (animate) notifyItemRemoved(index);
        else notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void addFooter(View footer) {
        if (footers.contains(footer)) return;
        footers.add(footer);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Shows this view in place of the wrapped items; null shows the items again.
     */
    public void setCustomView(View view) {
        if (customView == view) return;
        customView = view;
        notifyDataSetChanged();
    }

    /**
     * Shows the wrapped items last to first.
     */
    public void setIsReverseOrder(boolean reverseOrder) {
        if (this.reverseOrder == reverseOrder) return;
        this.reverseOrder = reverseOrder;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerView recyclerView, OnItemClickListener listener) {
        clickRecycler = recyclerView;
        onItemClickListener = listener;
    }

    // Positions ///////////////////////////////////////////////////////////////////////////////

    private int runCount() {
        if (customView != null) return 1;
        int items = wrapped.getItemCount();
        return sectionAdapter == null ? items : items + sectionAdapter.getSectionCount(items);
    }

    @Override
    public int getItemCount() {
        return headers.size() + runCount() + footers.size();
    }

    /**
     * The wrapped adapter's position shown at this position, or -1 for a row of this adapter.
     */
    private int getWrappedPosition(int position) {
        int run = position - headers.size();
        if (run < 0 || run >= runCount() || customView != null) return -1;
        int items = wrapped.getItemCount();
        int item = run;
        if (sectionAdapter != null) {
            if (sectionAdapter.sectionAt(run, items) >= 0) return -1;
            item = run - sectionAdapter.sectionsBefore(run, items);
        }
        return reverseOrder ? items - 1 - item : item;
    }

    private int sectionAt(int position) {
        if (sectionAdapter == null || customView != null) return -1;
        int run = position - headers.size();
        if (run < 0 || run >= runCount()) return -1;
        return sectionAdapter.sectionAt(run, wrapped.getItemCount());
    }

    /**
     * The header, custom view or footer at this position, or null.
     */
    private Object entryAt(int position) {
        if (position < headers.size()) return headers.get(position);
        int footer = position - headers.size() - runCount();
        if (footer >= 0) return footers.get(footer);
        return customView;
    }

    private int typeOf(Object entry) {
        Integer type = entryTypes.get(entry);
        if (type == null) {
            type = --lastType;
            entryTypes.put(entry, type);
            typeEntries.put(type, entry);
        }
        return type;
    }

    // Adapter /////////////////////////////////////////////////////////////////////////////////

    @Override
    public int getItemViewType(int position) {
        int wrappedPosition = getWrappedPosition(position);
        if (wrappedPosition >= 0) return wrapped.getItemViewType(wrappedPosition);
        if (sectionAt(position) >= 0) return TYPE_SECTION;
        return typeOf(entryAt(position));
    }

    @Override
    public long getItemId(int position) {
        int wrappedPosition = getWrappedPosition(position);
        if (wrappedPosition >= 0) return wrapped.getItemId(wrappedPosition);
        int section = sectionAt(position);
        if (section >= 0) return Integer.MIN_VALUE - section;
        return typeOf(entryAt(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION) {
            return sectionAdapter.onCreateSectionHolder(parent);
        }
        Object entry = typeEntries.get(viewType);
        if (entry == null) {
            final RecyclerView.ViewHolder holder = wrapped.onCreateViewHolder(parent, viewType);
            if (onItemClickListener != null && !holder.itemView.hasOnClickListeners()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int wrappedPosition = getWrappedPosition(holder.getAdapterPosition());
                        if (onItemClickListener != null && wrappedPosition >= 0) {
                            onItemClickListener.onItemClick(clickRecycler, v, wrappedPosition, holder.getItemId(), holder);
                        }
                    }
                });
            }
            return holder;
        }
        View view = entry instanceof ViewFactory ? ((ViewFactory) entry).create(parent) : (View) entry;
        // a view shown before in another list must leave its old parent first
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int wrappedPosition = getWrappedPosition(position);
        if (wrappedPosition >= 0) {
            wrapped.onBindViewHolder(holder, wrappedPosition);
        } else {
            int section = sectionAt(position);
            if (section >= 0) sectionAdapter.onBindSectionHolder(holder, section);
        }
    }

    private boolean isWrappedHolder(RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        return type != TYPE_SECTION && !typeEntries.containsKey(type);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (isWrappedHolder(holder)) wrapped.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (isWrappedHolder(holder)) wrapped.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (isWrappedHolder(holder)) wrapped.onViewRecycled(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrapped.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrapped.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * The wrapped adapter is observed only while this adapter is, so it lets go of its data
     * (a GenericPotatoAdapter unsubscribes from its storage list) once the list drops this one.
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver o) {
        boolean first = !hasObservers();
        super.registerAdapterDataObserver(o);
        if (first) wrapped.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver o) {
        super.unregisterAdapterDataObserver(o);
        if (!hasObservers()) wrapped.unregisterAdapterDataObserver(observer);
    }

    // Grids ///////////////////////////////////////////////////////////////////////////////////

    /**
     * Added rows span all columns, items one column each.
     */
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup(final int columnCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getWrappedPosition(position) >= 0 ? 1 : columnCount;
            }
        };
    }

    /**
     * Added rows span all spanCount spans, items what the given lookup says for their position
     * in the wrapped adapter.
     */
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup(final GridLayoutManager.SpanSizeLookup lookup, final int spanCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int wrappedPosition = getWrappedPosition(position);
                return wrappedPosition >= 0 ? lookup.getSpanSize(wrappedPosition) : spanCount;
            }
        };
    }
}
