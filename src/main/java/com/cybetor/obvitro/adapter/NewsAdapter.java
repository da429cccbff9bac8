/*
 * Renders News items in one of two views: a multi-photo view for items aggregated by type "photo",
 * and a photo-text view for all other items. getItemViewType picks the kind, and getView reuses
 * convertView only when it is already of the matching class, otherwise it builds a new view.
 * Clicks from either view go to the NewsListener given to setNewsListener.
 */
package com.cybetor.obvitro.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.widgets.NewsViewTypeMultiPhoto;
import com.cybetor.obvitro.widgets.NewsViewTypePhotoText;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.News;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.zeppelin.ListAdapter;

public class NewsAdapter extends ListAdapter<News> {

    public static interface NewsListener {
        public void onPhotoClick(View v, News news, Photo photo);
        public void onAlbumClick(View v, News news, Album album);
        public void onUserClick(View v, News news, User user);
        public void onUserClick(View v, News news, String userId);
        public void onReplyClick(View v, News news, Photo photo, User comment);
        public void onMissionClick(View v, News news, Mission mission);
        public void onBlogPostClick(View v, News news, String blogPost);
    }
    
    private static final int VIEW_TYPE_PHOTO_TEXT = 1;
    private static final int VIEW_TYPE_MULTI_PHOTO = 3;
    private NewsListener listener;
    
    public void setNewsListener(NewsListener l) {
        listener = l;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        News n = getItem(position);
        // An item counts as multi-photo only when it has an aggregation whose type equals "photo";
        // every other case falls to the photo-text view.
        if (n.hasAggregation() && n.aggregation.type.equals("photo")) {
            return VIEW_TYPE_MULTI_PHOTO;
        }
        else {
            return VIEW_TYPE_PHOTO_TEXT;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        News n = getItem(position);
        switch (viewType) {
            case VIEW_TYPE_MULTI_PHOTO:
                // The instanceof check replaces a recycled view of the other kind instead of
                // casting it. The listener is set only on new views, so setNewsListener must come
                // before rows are built.
                if (!(convertView instanceof NewsViewTypeMultiPhoto)) {
                    convertView = new NewsViewTypeMultiPhoto(parent.getContext());
                    ((NewsViewTypeMultiPhoto)convertView).setListener(listener);
                }
                ((NewsViewTypeMultiPhoto)convertView).setNews(n);
                break;
            default:
                if (!(convertView instanceof NewsViewTypePhotoText)) {
                    convertView = new NewsViewTypePhotoText(parent.getContext());
                    ((NewsViewTypePhotoText)convertView).setListener(listener);
                }
                ((NewsViewTypePhotoText)convertView).setNews(n);
                break;
        }
        return convertView;
    }

}
