package com.cybetor.obvitro.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.widgets.SlideshowView;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.zeppelin.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The slideshow's pages, one SlideshowView a photo: the photos of a request's list, of a mission
 * or a single one. A bootstrap list shows until the target has photos.
 */
public class PhotosPagerAdapter extends PagerAdapter {

    private List<Photo> items = Collections.emptyList();
    private List<Photo> bootstrap;
    private SlideshowView.Listener listener;

    public void setListener(SlideshowView.Listener listener) {
        this.listener = listener;
    }

    public void setBootstrap(List<Photo> bootstrap) {
        this.bootstrap = bootstrap;
        notifyDataSetChanged();
    }

    public boolean isInBootstrapMode() {
        return items.isEmpty() && bootstrap != null && !bootstrap.isEmpty();
    }

    public List<Photo> getItems() {
        return isInBootstrapMode() ? bootstrap : items;
    }

    public Photo getItem(int position) {
        return getItems().get(position);
    }

    public void setTargetFromManager(RequestManager requestManager) {
        setItems(requestManager.list);
    }

    public void setTargetFromPhoto(Photo photo) {
        setItems(photo == null ? null : Collections.singletonList(photo));
    }

    public void setTargetFromMission(Mission mission) {
        setItems(mission == null ? null : mission.samplePhotos);
    }

    /** a copy, so the pages change only here, with the pager told */
    private void setItems(List<Photo> photos) {
        items = photos == null ? Collections.<Photo>emptyList() : new ArrayList<>(photos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SlideshowView view = new SlideshowView(container.getContext());
        view.setPhoto(getItem(position), listener);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** a page stays (at its photo's new place) while its photo object is in the list; a changed photo is built again */
    @Override
    public int getItemPosition(Object object) {
        Photo photo = ((SlideshowView) object).getPhoto();
        int position = getItems().indexOf(photo);
        return position >= 0 && getItem(position) == photo ? position : POSITION_NONE;
    }
}
