/*
 * Starts reading the photo list on a background task as soon as the adapter is built and swaps it
 * in on the main thread, so the strip is empty until then. Each cell is a square ImageView filled
 * by Picasso, and a tap reports the view, its current adapter position and the file path captured
 * at bind time.
 */
package com.cybetor.obvitro.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.utils.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's latest photos (outside the app's own folder) as a strip of square thumbnails of
 * the strip's height. The list is read in the background; a tap hands on the photo's file.
 */
public class GalleryPhotosAdapter extends RecyclerView.Adapter<GalleryPhotosAdapter.Holder> {

    /**
     * Cap on how many paths the background read asks for.
     */
    static final int MAX_PHOTOS = 30;

    public interface OnPhotoClickListener {
        void onPhotoClick(View view, int position, String filename);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    private final OnPhotoClickListener listener;
    private final int photoHeight;
    /**
     * Replaced as a whole, never modified in place.
     */
    private List<String> photos = new ArrayList<String>();

    public GalleryPhotosAdapter(OnPhotoClickListener listener, int photoHeight) {
        this.listener = listener;
        this.photoHeight = photoHeight;
        // Created here so that the list swap and notifyDataSetChanged run on the main thread, as
        // RecyclerView requires.
        final Handler main = new Handler(Looper.getMainLooper());
        App.backgroundPost("GalleryPhotosAdapter", new Runnable() {
            @Override public void run() {
                final List<String> found = FileUtils.getLastPhotosExcludeObviTroFolder(MAX_PHOTOS);
                main.post(new Runnable() {
                    @Override public void run() {
                        photos = found;
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new RecyclerView.LayoutParams(photoHeight, photoHeight));
        return new Holder(image);
    }

    @Override public void onBindViewHolder(final Holder holder, int position) {
        final String filename = photos.get(position);
        // Decoding at the cell's size keeps the bitmap no larger than the square it fills.
        Picasso.with(holder.itemView.getContext()).load(new File(filename))
                .resize(photoHeight, photoHeight).centerCrop().into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The position is read at tap time and can be RecyclerView.NO_POSITION (-1) while
                // the item is being removed; the filename is the one bound.
                listener.onPhotoClick(v, holder.getAdapterPosition(), filename);
            }
        });
    }

    @Override public int getItemCount() {
        return photos.size();
    }
}
