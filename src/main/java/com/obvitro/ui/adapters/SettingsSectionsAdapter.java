/*
 * Builds header rows for a sectioned list; each header is a section_row view showing the title for
 * its section index.
 */
package com.obvitro.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybetor.obvitro.R;
import com.obvitro.recyclerviewtools.adapter.AbstractSectionAdapter;

/**
 * Section headers of a settings list: section k stands at positions[k] and shows titles[k].
 */
public class SettingsSectionsAdapter extends AbstractSectionAdapter {

    /**
     * String resource ids; setText(int) loads the text.
     */
    private final int[] titles;

    public SettingsSectionsAdapter(int[] positions, int[] titles) {
        super(positions);
        this.titles = titles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateSectionHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section_row, parent, false)) {
        };
    }

    /**
     * The cast needs section_row's root to be a TextView, and titles must have an entry for every
     * section index.
     */
    @Override
    public void onBindSectionHolder(RecyclerView.ViewHolder holder, int section) {
        ((TextView) holder.itemView).setText(titles[section]);
    }
}
