package com.obvitro.recyclerviewtools.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Section rows that a {@link WrapAdapter} puts between the items of the adapter it wraps.
 * Positions count items and sections together: with positions {0, 11} and 20 items, the first
 * section stands before item 0 and the second one after the 10th item. A section shows only
 * when an item follows it.
 */
public abstract class AbstractSectionAdapter {

    private final int[] positions;

    public AbstractSectionAdapter(int[] positions) {
        this.positions = positions;
    }

    public abstract RecyclerView.ViewHolder onCreateSectionHolder(ViewGroup parent);

    public abstract void onBindSectionHolder(RecyclerView.ViewHolder holder, int section);

    /**
     * Sections shown for this many items.
     */
    int getSectionCount(int itemCount) {
        int count = 0;
        // section k has positions[k] - k items before it
        while (count < positions.length && positions[count] - count < itemCount) {
            count++;
        }
        return count;
    }

    /**
     * The section at this position among items and sections, or -1 for an item.
     */
    int sectionAt(int position, int itemCount) {
        int sections = getSectionCount(itemCount);
        for (int k = 0; k < sections; k++) {
            if (positions[k] == position) return k;
        }
        return -1;
    }

    /**
     * Number of sections shown before this position among items and sections.
     */
    int sectionsBefore(int position, int itemCount) {
        int sections = getSectionCount(itemCount);
        int k = 0;
        while (k < sections && positions[k] < position) {
            k++;
        }
        return k;
    }
}
