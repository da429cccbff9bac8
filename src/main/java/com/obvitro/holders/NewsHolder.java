/*
 * Binds a News item to one of two widget types and turns each widget tap into a bus event or a
 * navigation. create and bind test the item view's class: it is either NewsViewTypePhotoText or,
 * otherwise, NewsViewTypeMultiPhoto. Every tap handler marks the news seen, once, through
 * MarkRead. On a tablet, photo and reply taps first try to open a slideshow bundle through the
 * activity, and post an OnTap only when that returns false. Resolver returns the key that matches
 * the SubType of NewsHolder or MultiPhoto.
 */
package com.obvitro.holders;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.NewsAdapter;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.NewsMenuFragment;
import com.cybetor.obvitro.fragment.SlideShowFragment;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.tasks.EE_MarkNewsUnreadTask;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.widgets.NewsViewTypeMultiPhoto;
import com.cybetor.obvitro.widgets.NewsViewTypePhotoText;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.GenericResolver;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.News;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.ui.util.NavigationTap;
import com.squareup.otto.Bus;

/**
 * A news row of the news list (NavigationIntent.getNews in a recycler): the widget NewsAdapter
 * picks for the news ({@link Resolver}). A tap marks the news read and goes to the screen's bus as
 * the OnTap that SubNav opens (on a tablet, a photo or reply opens the slideshow itself).
 */
@Layout(R.layout.row_news_photo_text)
@SubType("photoText")
public class NewsHolder extends GenericHolder<News> implements NewsAdapter.NewsListener {

    public NewsHolder(View view) {
        super(view);
    }

    @Override
    public void create() {
        // Any view that is not a NewsViewTypePhotoText is cast to NewsViewTypeMultiPhoto, so a
        // layout of some other class throws ClassCastException.
        if (itemView instanceof NewsViewTypePhotoText) ((NewsViewTypePhotoText) itemView).setListener(this);
        else ((NewsViewTypeMultiPhoto) itemView).setListener(this);
    }

    @Override
    public void bind(News data, int position) {
        if (itemView instanceof NewsViewTypePhotoText) ((NewsViewTypePhotoText) itemView).setNews(data);
        else ((NewsViewTypeMultiPhoto) itemView).setNews(data);
    }

    /** marks the tapped news (and the older ones) read */
    private void markRead() {
        // The seen flag is set locally before the task starts, so repeated taps on the same item
        // start the task only once.
        if (!data.seen) {
            data.seen = true;
            new MarkRead(data.id).start(getContext());
        }
    }

    private void post(Object tap) {
        markRead();
        Bus bus = BusService.get(getContext());
        // With no bus in the context the tap is dropped, but the news has already been marked
        // read.
        if (bus != null) bus.post(tap);
    }

    /** tablets open a news photo in the slideshow, as NewsFragment does; false elsewhere */
    private boolean slideShow(Bundle b, String replyTo) {
        // Phones return false right away without marking read; the caller's post then does the
        // marking.
        if (!new DeviceInfo(getContext().getResources()).isTablet()) return false;
        markRead();
        SlideShowFragment.makeSlideShow(b);
        // The reply prefix goes into the bundle only when a reply is being opened.
        if (replyTo != null) SlideShowFragment.makeReplyTo(b, replyTo);
        Activity activity = BaseActivity.findActivity(getContext());
        // This returns false when the activity is not a NavigationIntent.Listener or navigateTo
        // declines, so the caller then posts the tap.
        return activity instanceof NavigationIntent.Listener && ((NavigationIntent.Listener) activity).navigateTo(b);
    }

    @Override
    public void onPhotoClick(View v, News news, Photo photo) {
        // A photo tap builds its bundle with getPhotoFromNews, while a reply uses getPhoto.
        if (!slideShow(NavigationIntent.getPhotoFromNews(photo), null)) post(new OnTap.Photo(photo, v, 0));
    }

    @Override
    public void onAlbumClick(View v, News news, Album album) {
        // position is the holder's bound position, read at tap time.
        post(new OnTap.Album(album, v, 0, position));
    }

    @Override
    public void onUserClick(View v, News news, User user) {
        post(new OnTap.User(user, v, 0, position));
    }

    @Override
    public void onUserClick(View v, News news, String userId) {
        // Only an id is known here, so the handler posts a path-style event "user/<id>" instead of
        // an OnTap.User.
        post(new NavigationTap.Event("user/" + userId, v));
    }

    @Override
    public void onReplyClick(View v, News news, Photo photo, User user) {
        // For example, nickname "ann" gives "@ann ". The trailing space lets typing continue after
        // the mention.
        String replyTo = "@" + user.nickname + " ";
        // This uses the same fallback as a photo tap, with 4 as the OnTap's third argument and
        // replyTo as its target value.
        if (!slideShow(NavigationIntent.getPhoto(photo), replyTo)) post(new OnTap.Photo(photo, v, 4).targetValue(replyTo));
    }

    @Override
    public void onMissionClick(View v, News news, Mission mission) {
        post(new OnTap.Missions(mission));
    }

    @Override
    public void onBlogPostClick(View v, News news, String url) {
        markRead();
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the holder's context start the activity even when that
            // context is not an Activity.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
        }
    }

    /** marks news read, then reloads the news for the server's unread count (the badge) */
    public static class MarkRead extends EE_MarkNewsUnreadTask {
        public MarkRead() {
        }

        public MarkRead(String newsId) {
            super(newsId);
        }

        @Override
        public void onSuccess() {
            NewsMenuFragment.reloadNews(true);
        }
    }

    /** aggregated photos */
    @Layout(R.layout.row_news_multi_photo)
    @SubType("multiPhoto")
    public static class MultiPhoto extends NewsHolder {
        public MultiPhoto(View view) {
            super(view);
        }
    }

    /** NewsAdapter's choice of view type */
    public static class Resolver extends GenericResolver.SubResolver<News> {
        @Override
        public String key(News n) {
            // A "photo" aggregation gives "multiPhoto". Anything else, including no aggregation,
            // gives "photoText". hasAggregation is tested first, so aggregation is read only when
            // it is present.
            return n.hasAggregation() && "photo".equals(n.aggregation.type) ? "multiPhoto" : "photoText";
        }
    }
}
