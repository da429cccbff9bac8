/*
 * Base for action-bar spinners. The closed spinner shows the stored selection, as one line or as a
 * title over a subtitle, and the drop-down lists every entry with its enabled state. Subclasses
 * supply the entry text and the title. Changes to the selection or the line mode trigger a redraw
 * only when the value actually changes.
 */
package com.cybetor.obvitro.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;

public abstract class BaseSpinnerAdapter extends BaseAdapter {

    protected final LayoutInflater layoutInflater;

    protected final Resources resources;

    /**
     * Read once at construction and never refreshed, so it holds whatever fix existed then,
     * possibly null.
     */
    protected final Location location;

    private boolean singleLine = true;

    /**
     * Starts at 0, the first entry.
     */
    private int currentSelected;

    public BaseSpinnerAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        resources = context.getResources();

        location = App.the().getFusedLocationProvider().getLocation();
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    public void setSingleLine(boolean singleLine) {
        if (this.singleLine != singleLine) {
            this.singleLine = singleLine;
            notifyDataSetChanged();
        }
    }

    public int getCurrentSelected() {
        return currentSelected;
    }

    public void setCurrentSelected(int currentSelected) {
        if (this.currentSelected != currentSelected) {
            this.currentSelected = currentSelected;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed view always shows the stored selection, whatever position the spinner passes,
        // so setCurrentSelected must be kept in step with the spinner's own selection.
        position = currentSelected;
        Holder holder;

        // Child views are looked up once per inflated view and cached in the tag holder, so
        // recycled views skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.actionbar_spinner_view, parent, false);
            holder = new Holder();
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }

        if (isSingleLine()) {
            holder.title.setText(getText(position));
            holder.subtitle.setVisibility(View.GONE);
        } else {
            // Two-line mode puts the title on top and the selected entry's text beneath it.
            holder.title.setText(getTitle());
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(getText(position));
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView item;

        if (convertView == null) {
            // The drop-down layout's root is a TextView, so it is cast directly; disabled entries
            // are still drawn, with their enabled state off.
            item = (TextView)layoutInflater.inflate(R.layout.actionbar_spinner_view_drop_down, parent, false);
        } else {
            item = (TextView)convertView;
        }

        item.setEnabled(isEnabled(position));
        item.setText(getText(position));

        return item;
    }

    protected abstract CharSequence getText(int position);

    protected abstract CharSequence getTitle();

    private class Holder  {
        TextView title;

        TextView subtitle;
    }
}
