package com.obvitro.recyclerviewtools;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A tap on an item of a {@link com.obvitro.recyclerviewtools.adapter.WrapAdapter}. The position
 * is the item's position in the wrapped adapter, so headers, sections and footers don't count.
 */
public interface OnItemClickListener {
    public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder);
}
