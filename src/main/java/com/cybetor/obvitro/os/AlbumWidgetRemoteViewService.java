/*
 * Feeds the album widget's photo grid. AlbumWidget.create passes an intent whose data holds the
 * album id; onGetViewFactory reads it back and creates a factory for that album. The factory
 * fetches the album's photos in onDataSetChanged, merges them into its list, keeps at most 100 of
 * them and sorts them newest first. getViewAt renders each entry as a thumbnail with a fill-in
 * intent that opens that photo's comments screen. The pixel size read in the service's onCreate is
 * shared by every factory for building thumbnail URLs.
 */
package com.cybetor.obvitro.os;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.UserAgreementFragment;
import com.cybetor.obvitro.navi.Navigate;
import com.cybetor.obvitro.utils.BlackBox;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.router.RouterConstants;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.traktor.Traktor;
import com.obvitro.traktor.TraktorBundler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@TargetApi(14)
public class AlbumWidgetRemoteViewService extends RemoteViewsService
{
    private int size;

    public static void addIntentExtras(Intent intent, String albumId) {
        // The album id becomes the scheme-specific part of a content URI; for example, album abc
        // gives content:abc. Intents for different albums then differ under Intent.filterEquals,
        // which ignores extras.
        intent.setData(Uri.fromParts("content", albumId, null));
    }

    public AlbumWidgetRemoteViewService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once, in pixels; getViewAt passes it to Tools.getSquareThumbnail.
        size = getResources().getDimensionPixelSize(R.dimen.album_widget_image_size);
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Reverses addIntentExtras to recover the album id.
        String albumId = intent.getData().getSchemeSpecificPart();
        Log.d(AlbumWidgetRemoteViewService.class, "onGetViewFactory for albumId = "+albumId);
        return new AlbumWidgetRemoteViewsFactory(albumId);
    }

    class AlbumWidgetRemoteViewsFactory implements RemoteViewsFactory
    {
        private List<Photo> photos = new ArrayList<>();
        private Comparator<Photo> photoComparator = new Comparator<Photo>() {
            @Override
            public int compare(Photo lhs, Photo rhs) {
                // Orders by updated, descending; for example, photos updated at 200 and 100 come
                // out as 200, 100, and equal values compare as 0.
                return lhs.updated == rhs.updated ? 0 : (lhs.updated > rhs.updated ? -1 : 1); // descending
            }
        };

        private final String albumId;

        AlbumWidgetRemoteViewsFactory(String albumId) {
            super();

            Log.d(AlbumWidgetRemoteViewsFactory.class, "constructor");

            this.albumId = albumId;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            Log.d(AlbumWidgetRemoteViewsFactory.class, "onDataSetChanged");
            // Runs when AlbumWidget calls notifyAppWidgetViewDataChanged; the framework allows the
            // synchronous network fetch in this callback.
            try {
                BlackBox.assertInternet();

                List<Photo> newPhotos = ObviTro.albumPhotos(albumId).sync().listOf(Photo.class);
                /*
                 * Don't reset already loaded data, replace photos that were already loaded
                 * and append new ones.
                 */
                for( Photo p : newPhotos ) {
                    // Matching uses Photo.equals; a matched photo is removed and appended again,
                    // so the fresh copy replaces the old one.
                    if( photos.contains(p) )
                        photos.remove(p);
                    photos.add(p);

                    // keep the data set at no more than 100 items
                    if( photos.size() > 100 )
                        photos.remove(photos.size() - 1);
                }
                // Sorting after the merge puts replaced and appended photos back into newest-first
                // order.
                Collections.sort(photos, photoComparator);

                Log.d(AlbumWidgetRemoteViewsFactory.class, "onDataSetChanged-completed");

            } catch( Exception e ) {
                // On any failure, including no connection, the previously loaded list stays as it
                // is.
                Log.e(AlbumWidgetRemoteViewService.class, "Failed to load photos from "+albumId, e);
            }
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            int count;
            // photos starts as an empty list, so this is 0 until the first successful load.
            if( photos == null )
                count = 0;
            else
                count = photos.size();
            Log.d(AlbumWidgetRemoteViewsFactory.class, "getCount = "+count);
            return count;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Instantiate view
            RemoteViews views = new RemoteViews(AlbumWidgetRemoteViewService.this.getPackageName(), R.layout.album_widget_item);

            // Positions past the list yield an item with no image and no click intent.
            if( position < getCount() ) {
                // we have photo
                Photo photo = photos.get(position);
                // Picasso's get loads the bitmap synchronously, which is allowed because factory
                // calls run off the main thread. When canIntoInternetz is false the image is left
                // unset, and any exception shows the loading drawable instead.
                try {
                    // get thumbnail
                    String url = Tools.getSquareThumbnail(size, photo.file_id);
                    // check whether we're allowed to
                    if( UserAgreementFragment.canIntoInternetz() ) {
                        // Fetch image
                        Bitmap b = Picasso.with(AlbumWidgetRemoteViewService.this).load(url).tag(App.PICASSO_TAG).config(App.BITMAP_CONFIG).get();
                        // Set image
                        views.setImageViewBitmap(R.id.img, b);
                    }

                } catch( Exception e ) {
                    views.setImageViewResource(R.id.img, R.drawable.xml_album_widget_loading);
                }

                // Set the click intent...
                Intent fillInIntent = new Intent();
                // The route opens the photo's comments, as a slideshow on tablets; the host merges
                // it into the template intent set in AlbumWidget.create.
                fillInIntent.putExtras(Navigate.to(RouterConstants.PATH_COMMENTS(photo.id))
                        .slideshow(DeviceInfo.get(App.the()).isTablet)
                        .add(photo).build().route());
                fillInIntent.putExtra("com.cybetor.obvitro.utils.Track.Key.actionBundle", TraktorBundler.bundle(
                        Traktor.app_launch.with().launch_type().home_widget().entry_screen().photo_details()
                ));
                views.setOnClickFillInIntent(R.id.img, fillInIntent);
            }
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Instantiate view
            RemoteViews views = new RemoteViews(AlbumWidgetRemoteViewService.this.getPackageName(), R.layout.album_widget_item);
            // The host shows this while getViewAt is still building an item.
            views.setImageViewResource(R.id.img, R.drawable.xml_album_widget_loading);
            return views;
        }

        @Override
        public int getViewTypeCount() {
            // One type, matching the single item layout used by both getViewAt and getLoadingView.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            long id = 0;
            try {
                // Derived from the photo's id string, so the same photo keeps its item id across
                // reloads; an out-of-range position gives 0.
                id = photos.get(position).id.hashCode();
            } catch( IndexOutOfBoundsException e ) {}
            return id;
        }

        @Override
        public boolean hasStableIds() {
            // Holds because getItemId comes from the photo id rather than the list position.
            return true;
        }
    }
}
