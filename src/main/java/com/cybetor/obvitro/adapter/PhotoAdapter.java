/*
 * Shows each Photo in a PhotoDetailView, passing the listener and the recommended-stream flag each
 * time a row is bound. Local objects pass through NSFW.filter before the base ListAdapter builds
 * its list from them.
 */
package com.cybetor.obvitro.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.utils.NSFW;
import com.cybetor.obvitro.widgets.PhotoDetailView;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.ListAdapter;

import java.util.List;

public class PhotoAdapter extends ListAdapter<Photo> {

    PhotoDetailView.Listener listener;
    boolean recommendedPhotoStream;

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = new PhotoDetailView(parent.getContext());
        }

        ((PhotoDetailView) v).setListener(listener)
                .enableRecommendedPhotoStream(recommendedPhotoStream).setPhoto(getItem(position));

        return v;
    }

    public PhotoAdapter setListener(PhotoDetailView.Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ListAdapter<Photo> bootstrapAdapterList(
            List<Photo> localObjects,
            Storage<Photo> storageInstance) {
        // Only the filtered local objects are handed to the base class.
        return super.bootstrapAdapterList(NSFW.filter(localObjects, null), storageInstance);
    }

    public PhotoAdapter enableRecommendedPhotoStream(boolean enabled) {
        recommendedPhotoStream = enabled;
        return this;
    }

}
