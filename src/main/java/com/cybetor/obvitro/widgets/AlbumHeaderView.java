/*
 * Shows an album's header: its name, venue category, a follow button, a two-tab strip with photo
 * and contributor counts, and a background that is either a static map of the album's location or
 * its cover photo. While the view is attached, it listens to an ObservableAlbum for the current
 * albumId, and each update refreshes the texts and gives the background drawable a deferred URL
 * that is resolved once the drawable knows its size. The drawable is created at first layout, so
 * data that arrives earlier is applied then. Parallax callbacks move the content and set the
 * drawable's level, and taps are posted to the event bus.
 */
package com.cybetor.obvitro.widgets;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnRefreshEvent;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.drawables.HeaderBackgroundDrawable;
import com.cybetor.obvitro.utils.FormatUtils;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableAlbum;
import com.obvitro.recyclerviewtools.ParallaxDetector;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * Displays Location header for Album
 */
public class AlbumHeaderView extends LinearLayout implements AbstractObservableData.ObservableDataListener<Album>, ParallaxDetector.Listener {

    /**
     * Format string with five positional slots (latitude, longitude, zoom, width, height), filled
     * in only by maps_link.
     */
    public static final String STATIC_MAPS = "http://maps.googleapis.com/maps/api/staticmap?center=%1$s,%2$s&zoom=%3$d&size=%4$dx%5$d&sensor=true&format=jpeg";

    /**
     * Exists only while the view is attached; it is set to null on detach so the old album stops
     * delivering updates.
     */
    ObservableAlbum observableAlbum;
    private DeviceInfo deviceInfo;
    private Bus bus;

    @BindView(R.id.header_background)
    FrameLayout background;
    @BindView(R.id.album_header_content)
    FrameLayout content;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.subtitle)
    TextView subtitle;
    @BindView(R.id.favorite)
    Button favorite;
    @BindView(R.id.tabs)
    public FixedTabStrip tabs;

    /**
     * Lets setAlbumId decide whether to subscribe now or leave it to onAttachedToWindow.
     */
    private boolean isAttachedToWindow = false;
    private boolean hasLocation;

    private int toolbarSize;
    private int imageSide;
    private int backgroundHeight;

    /**
     * Latest album data, null until the first update; onLayout and both tap handlers read it.
     */
    private Album album = null;
    private String albumId;
    private HeaderBackgroundDrawable headerBackground;
    private String textPhotos;
    private String textPeople;

    // Adapter
    private FixedTabStrip.TabStripAdapter adapter = new FixedTabStrip.TabStripAdapter() {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is the photos tab and every other position is the people tab; both titles
            // are null until the first data update.
            return position == 0 ? textPhotos : textPeople;
        }

        @Override
        public boolean iconsOnly() {
            return false;
        }

        @Override
        public int getIconResId(int index) {
            return 0;
        }
    };

    public AlbumHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AlbumHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTabClickListener(FixedTabStrip.OnTabClickListener listener) {
        tabs.setOnTabClickListener(listener);
    }

    public void setAlbumId(String albumId) {
        // Setting the same id again does nothing, so the current subscription is kept.
        if (!albumId.equals(this.albumId)) {
            if (observableAlbum != null) {
                observableAlbum.setListener(null);
                observableAlbum = null;
            }
            this.albumId = albumId;
            // When detached, only the id is stored and onAttachedToWindow subscribes later.
            if (isAttachedToWindow) {
                observableAlbum = new ObservableAlbum(albumId);
                observableAlbum.setListener(this);
            }
        }
    }

    @Override
    public void onDataUpdate(Album album) {
        this.album = album;

        // A location counts only when both coordinates are non-empty strings.
        hasLocation = (album.location != null && !TextUtils.isEmpty(album.location.latitude) && !TextUtils.isEmpty(album.location.longitude));

        title.setText(album.name);
        // If location or venueService is null, the NullPointerException is caught and the subtitle
        // is hidden.
        try {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(album.location.venueService.categoryName);
        } catch (NullPointerException e) {
            subtitle.setVisibility(View.GONE);
        }
        setImageBackground(album);

        if (album.favorited) {
            favorite.setText(R.string.action_following);
        } else {
            favorite.setText(R.string.action_follow);
        }
        favorite.setSelected(album.favorited);

        // Each title is the formatted count, a newline, then the plural label; the count is cast
        // to int to pick the plural form.
        textPhotos = FormatUtils.formatLongNumber(album.totalPhotos) + "\n" + getResources().getQuantityText(R.plurals.numberPhotos, (int) album.totalPhotos);
        textPeople = FormatUtils.formatLongNumber(album.totalContributors) + "\n" + getResources().getQuantityText(R.plurals.numberPersons, (int) album.totalContributors);
        // The adapter is set again so the strip reads the newly built titles.
        tabs.setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;

        // Covers both cases: an id set while detached, and an observable dropped by an earlier
        // detach.
        if (observableAlbum == null && !TextUtils.isEmpty(albumId)) {
            observableAlbum = new ObservableAlbum(albumId);
        }
        if (observableAlbum != null) {
            observableAlbum.setListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        isAttachedToWindow = false;

        if (observableAlbum != null) {
            observableAlbum.setListener(null);
            observableAlbum = null;
        }
        super.onDetachedFromWindow();
    }

    // ********** Drawable  ************* //

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The background drawable is created lazily on first layout; setImageBackground does
        // nothing until it exists, so data that arrived earlier is applied here.
        if (headerBackground == null) {
            headerBackground = new HeaderBackgroundDrawable(getContext());
            background.setBackgroundDrawable(headerBackground);
            if (album != null) {
                setImageBackground(album);
            }
        }
    }

    // ********** Lifecycle ************* //

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // The tabs get their adapter now, before any album data, so they exist with empty titles.
        tabs.setAdapter(adapter);

        imageSide = getResources().getDimensionPixelOffset(R.dimen.album_header_photo_size);
        backgroundHeight = getResources().getDimensionPixelSize(R.dimen.header_album_height);
        toolbarSize = getResources().getDimensionPixelSize(R.dimen.toolbar_size);

        deviceInfo = App.getDeviceInfo();
        bus = BusService.get(getContext());
    }

    @Subscribe
    public void onRefreshEvent(OnRefreshEvent e) {
        // Does nothing while detached, because the observable is null then.
        if (observableAlbum != null) {
            observableAlbum.refresh();
        }
    }

    private void setImageBackground(Album album) {
        if (headerBackground != null) {
            hasLocation = (album.location != null && !TextUtils.isEmpty(album.location.latitude) && !TextUtils.isEmpty(album.location.longitude));

            if (!hasLocation) {
                if (album.coverPhoto != null && !TextUtils.isEmpty(album.coverPhoto.filename) && deviceInfo.isTablet) {
                    // show only if big enough
                    if (0.7f * Math.max(App.the().getScreenHeight(), App.the().getScreenWidth()) < album.coverPhoto.width) {
                        image.setVisibility(VISIBLE);
                        Picasso.with(getContext()).load(Tools.getSquareThumbnail(imageSide, album.coverPhoto.filename)).tag(App.PICASSO_TAG).config(App.BITMAP_CONFIG).resize(imageSide, imageSide).centerCrop().placeholder(R.color.cards_background).into(image);
                    } else {
                        image.setVisibility(GONE);
                    }
                }

                // Without a location, the whole header stops responding to clicks.
                setClickable(false);
                setOnClickListener(null);
            } else {
                // Geo URI with the coordinates used both as the map centre and as the query.
                final String uri = "geo:" + album.location.latitude + "," + album.location.longitude + "?q=" + album.location.latitude + "," + album.location.longitude;

                setClickable(true);
                setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new Track.Event("header").param("header_type", "map").send();
                        try {
                            // If no app can handle the geo URI, the exception is swallowed and the
                            // tap has no effect.
                            getContext().startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                });
            }

            if (album != null) {
                // The URL is deferred so it can be built from the drawable's actual width and
                // height.
                headerBackground.setImageUrl(new AlbumDeferredUrl(album));
            }
        }
    }

    private static String maps_link(String lat, String lon, int zoom_lvl, int width, int height) {
        // The format uses Locale.US so the numbers use ASCII digits; the host can be replaced
        // through the obvitro.maps.url system property, which defaults to the same host.
        return String.format(Locale.US, STATIC_MAPS, lat, lon, zoom_lvl, width, height).replace("http://maps.googleapis.com", System.getProperty("obvitro.maps.url", "http://maps.googleapis.com"));
    }

    // Parralax callbacks ///////////////////////////////////////////////////////////////////////////////

    /**
     * Moves header content and background level with scrolling.
     *
     * @param view   View
     * @param pos    Coordinates
     * @param offset visible part in percent
     */
    @Override
    public void onViewVisibilityChanged(View view, Point pos, PointF offset) {
        // Distance the header has scrolled out of view. Example: height 600 and pos.y 500 give
        // delta 100, so the content moves down by 80 and the drawable level becomes 100.
        int delta = getHeight() - pos.y;

        /* move header details with scrolling */
        content.setTranslationY(0.8f * (delta));

        if (headerBackground != null) {
            headerBackground.setLevel(delta);
        }
    }

    // Buttons /////////////////////////////////////////////////////////////////////////////////

    @OnClick(R.id.favorite)
    public void onFollowTap(View view) {
        try {
            OnTap.AlbumHeader event = new OnTap.AlbumHeader(album, view, 1);
            // Posts the inverted favorite state as the target; if no album has arrived yet, the
            // NullPointerException is caught and the tap is ignored.
            bus.post(event.targetValue(!album.favorited));
        } catch (NullPointerException e) {
        }
    }

    @OnClick(R.id.header_background)
    public void onBackgroundTap(View view) {
        // A background tap is posted only when album data and the drawable both exist and the
        // album has a location.
        if (album != null && headerBackground != null) {
            hasLocation = (album.location != null &&
                    !TextUtils.isEmpty(album.location.latitude) &&
                    !TextUtils.isEmpty(album.location.longitude));
            if (hasLocation) {
                OnTap.AlbumHeader event = new OnTap.AlbumHeader(album, view, 2);
                bus.post(event);
            }
        }
    }

    /**
     * Class for Deferred URL loading in AlbumHeaderView
     */
    public static final class AlbumDeferredUrl implements HeaderBackgroundDrawable.DeferredUrl {
        /**
         * Album captured when the URL object was made; later updates create a new instance.
         */
        Album album;

        public AlbumDeferredUrl(Album album) {
            this.album = album;
        }

        @Override
        public String url(int width, int height) {
            // Stays null, which means no URL, when there is no location and no usable cover photo.
            String url = null;

            boolean hasLocation = (album.location != null && !TextUtils.isEmpty(album.location.latitude) && !TextUtils.isEmpty(album.location.longitude));
            if (!hasLocation) {
                if (album.coverPhoto != null && !TextUtils.isEmpty(album.coverPhoto.filename)) {
                    // Phones get a thumbnail sized to the width only; other devices choose between
                    // a square thumbnail and a width-and-height thumbnail, using the same 70%
                    // screen test as setImageBackground.
                    if (App.getDeviceInfo().isPhone) {
                        url = Utils.getThumbnailPathByWidth(width, album.coverPhoto.filename);
                    } else {
                        if (0.7f * Math.max(App.the().getScreenHeight(), App.the().getScreenWidth()) < album.coverPhoto.width) {
                            url = Tools.getSquareThumbnail(1, album.coverPhoto.filename);
                        } else {
                            url = Tools.getThumbnailPathByDimensions(width, height, album.coverPhoto);
                        }
                    }
                }
            } else {
                // static map zoomed according to the album type
                int zoomLvl = 16;
                // Example: a city album at 800x400 gives a map at zoom 10 and size 800x400; any
                // type other than city or country uses zoom 16.
                if (album.type.equals("city")) {
                    zoomLvl = 10;
                } else if (album.type.equals("country")) {
                    zoomLvl = 5;
                }
                url = AlbumHeaderView.maps_link(album.location.latitude, album.location.longitude, zoomLvl, width, height);
            }

            return url;
        }
    }
}
