/*
 * Shows a list of importable pictures as grid cells and marks which ones are picked.
 * onCreateViewHolder builds a bare ImageView whose height is the screen width divided by the
 * configured column count. onBindViewHolder restyles that view from the model's isSelected flag
 * and loads the model's url through Picasso. The adapter keeps the caller's list by reference, so
 * the caller changes selection by flipping isSelected and then notifying the adapter.
 */
package com.cybetor.obvitro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybetor.obvitro.R;
import com.obvitro.sdk.InstagramImportModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The Instagram pictures offered for import as square cells of the grid; a picked one is framed
 * in green, the others are dimmed. Taps are handled by the wrapping adapter's item listener.
 */
public class InstagramGridAdapter extends RecyclerView.Adapter<InstagramGridAdapter.Holder> {

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    private final List<InstagramImportModel> data;

    public InstagramGridAdapter(List<InstagramImportModel> data) {
        this.data = data;
    }

    @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Integer division truncates, so a 1080 px wide screen with 3 columns gives cells 360 px
        // high; the cell width comes from MATCH_PARENT, so cells are square only when the grid
        // spans the screen.
        int side = parent.getResources().getDisplayMetrics().widthPixels / parent.getResources().getInteger(R.integer.instagram_importer_num_cols);
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
        return new Holder(image);
    }

    @Override public void onBindViewHolder(Holder holder, int position) {
        InstagramImportModel m = data.get(position);
        ImageView image = (ImageView) holder.itemView;
        // Padding insets the picture, so the green background set next shows around it as a frame;
        // an unselected cell gets 0 and shows no frame.
        int frame = m.isSelected ? image.getResources().getDimensionPixelSize(R.dimen.margin_half) : 0;
        image.setPadding(frame, frame, frame, frame);
        // Resource 0 removes the background; every property is set on both branches because a
        // recycled view still carries the last item's frame, alpha and selected state.
        image.setBackgroundResource(m.isSelected ? R.color.colorButtonGreen : 0);
        image.setAlpha(m.isSelected ? 1f : 0.6f);
        image.setSelected(m.isSelected);
        // Loading into the same ImageView replaces any earlier pending Picasso request for it, so
        // a recycled cell does not end up with another item's picture.
        Picasso.with(image.getContext()).load(m.url).into(image);
    }

    @Override public int getItemCount() {
        return data.size();
    }
}
