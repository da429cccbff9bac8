package com.obvitro.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter that works with view holders like a RecyclerView adapter: a page's holder is
 * created for its view type, bound when the page is added, unbound when it is removed, and kept
 * for the next page of the same type.
 */
public abstract class ScreenPagerAdapter<VH extends ScreenPagerAdapter.ViewHolder> extends PagerAdapter {

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    private final SparseArray<ArrayList<VH>> recycled = new SparseArray<>();
    private VH primary;

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public abstract void onUnbindViewHolder(VH holder, int position);

    /**
     * The page became the one shown.
     */
    public abstract void onBecomeVisible(VH holder, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int type = getItemViewType(position);
        ArrayList<VH> cache = recycled.get(type);
        VH holder = cache != null && !cache.isEmpty() ? cache.remove(cache.size() - 1) : onCreateViewHolder(container, type);
        container.addView(holder.itemView);
        onBindViewHolder(holder, position);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void destroyItem(ViewGroup container, int position, Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        onUnbindViewHolder(holder, position);
        if (primary == holder) primary = null;
        int type = getItemViewType(position);
        ArrayList<VH> cache = recycled.get(type);
        if (cache == null) recycled.put(type, cache = new ArrayList<>());
        cache.add(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != primary) {
            primary = (VH) object;
            if (primary != null) onBecomeVisible(primary, position);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((ViewHolder) object).itemView == view;
    }

    /**
     * Drops the holders kept for reuse.
     */
    public void clearCache() {
        recycled.clear();
        primary = null;
    }
}
