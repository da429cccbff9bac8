/*
 * Feeds a RecyclerView with the rows that OpenEditUtils.toList derives from an OpenEdit, each row
 * showing an icon, a name and a value. The list is fixed at construction, but getItemCount reports
 * zero until insertItems is first called. That call switches the count on and posts one insertion
 * notice per row, so the RecyclerView's item animator can play the rows in instead of drawing them
 * all at once.
 */
package com.cybetor.obvitro.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.filters.ui.OpenEditUtils;
import com.obvitro.sdk.OpenEdit;

import java.util.List;

public class OpenEditAdapter extends RecyclerView.Adapter<OpenEditAdapter.ViewHolder> {

    /**
     * Built once in the constructor and never changed here, so positions stay stable for the
     * adapter's lifetime.
     */
    final List<OpenEditUtils.Item> items;

    /**
     * While false, the adapter hides every row by reporting a count of zero.
     */
    private boolean itemsAnimated = false;

    public OpenEditAdapter(final OpenEdit openEdit) {
        this.items = OpenEditUtils.toList(openEdit);
    }

    /**
     * Only the first call has any effect. With 3 items it sets the flag and posts
     * notifyItemInserted(0) three times, which takes the reported count from 0 to 3.
     */
    public void insertItems() {
        if (itemsAnimated) return;
        itemsAnimated = true;

        final int itemsCount = items.size();
        for (int i = 0; i < itemsCount; i++) {
            notifyItemInserted(0);
        }
    }

    @Override
    public OpenEditAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_open_edit, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final OpenEditAdapter.ViewHolder vh, int position) {
        final OpenEditUtils.Item item = items.get(position);

        //Set Drawable to the start of the TextView
        Drawable drawable = ResourcesCompat.getDrawable(vh.filterName.getContext().getResources(), item.resIcon, null);
        vh.filterName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // 20 dp of space between the icon and the name text.
        vh.filterName.setCompoundDrawablePadding(Tools.dp2px(20));

        vh.filterName.setText(item.name);
        // A TextView only scrolls a marquee ellipsize while it is selected or focused.
        vh.filterName.setSelected(true);
        // Concatenation turns the value into its string form, so setText(int) never reads a number
        // as a resource id.
        vh.filterValue.setText("" + item.value);

        // Records the bound position on the holder for use outside the adapter.
        vh.position = position;
    }

    @Override
    public int getItemCount() {
        // Returns zero before insertItems, which keeps the rows out of the first layout until the
        // insertion animation is wanted.
        return itemsAnimated && items != null ? items.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.filter_name)
        TextView filterName;

        @BindView(R.id.filter_value)
        TextView filterValue;

        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills filterName and filterValue from the row layout and fails if either view is
            // missing.
            ButterKnife.bind(this,itemView);
        }
    }

}
