/*
 * Shows an album's header: title, category subtitle, follow button, two tabs labelled with photo
 * and contributor counts, and a background that is either a static map of the album's location or
 * its cover photo. While the view is attached it listens to an ObservableAlbum for the current
 * albumId, and each update runs onDataUpdate, which refills the widgets. The background drawable
 * is only created at first layout, so background work waits until both the drawable and album data
 * exist. The drawable asks AlbumDeferredUrl for an image URL once it knows its pixel size. Scroll
 * offsets from ParallaxDetector move the content and the drawable's level, and taps are posted on
 * the Otto bus as OnTap.AlbumHeader events.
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

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnRefreshEvent;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.drawables.HeaderBackgroundDrawable;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.FormatUtils;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableAlbum;
import com.obvitro.recyclerviewtools.ParallaxDetector;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class RV_AlbumHeaderView extends LinearLayout implements AbstractObservableData.ObservableDataListener<Album>, ParallaxDetector.Listener {

    /**
     * Positional format arguments are latitude, longitude, zoom, then width and height in pixels;
     * maps_link fills it.
     */
    public static final String STATIC_MAPS = "http://maps.googleapis.com/maps/api/staticmap?center=%1$s,%2$s&zoom=%3$d&size=%4$dx%5$d&sensor=true&format=jpeg";

    /**
     * Gates setAlbumId: a new ObservableAlbum is only created while attached, otherwise creation
     * waits for onAttachedToWindow.
     */
    private boolean isAttachedToWindow = false;
    private Album album = null;

    private String albumId;
    @BindView(R.id.header_background) FrameLayout background;
    @BindView(R.id.album_header_content) FrameLayout content;
    @BindView(R.id.image) ImageView image;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.subtitle) TextView subtitle;
    @BindView(R.id.favorite) Button favorite;
    @BindView(R.id.tabs) public FixedTabStrip tabs;

    /**
     * Side in pixels of the square cover thumbnail, read in onFinishInflate.
     */
    private int imageSide;
    private String textPhotos, textPeople;
    private int backgroundHeight;
    private int toolbarSize;
    private boolean hasLocation;
    private HeaderBackgroundDrawable headerBackground;
    private Bus bus;
    private DeviceInfo deviceInfo;
    /**
     * Non-null only while attached and an albumId is known; detaching clears its listener and
     * drops it.
     */
    ObservableAlbum observableAlbum;

    /**
     * Exactly two text-only tabs: position 0 is labelled with textPhotos, any other position with
     * textPeople; both labels are null until the first data update.
     */
    private FixedTabStrip.TabStripAdapter adapter = new FixedTabStrip.TabStripAdapter() {
        @Override
        public int getIconResId(int pos) {
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return pos == 0 ? textPhotos : textPeople;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean iconsOnly() {
            return false;
        }
    };

    public RV_AlbumHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RV_AlbumHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RV_AlbumHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTabClickListener(FixedTabStrip.OnTabClickListener listener) {
        tabs.setOnTabClickListener(listener);
    }

    public void setAlbumId(String albumId) {
        // albumId must be non-null, since equals is called on it; passing the current id again
        // keeps the existing observable.
        if(!albumId.equals(this.albumId)) {

            // Unhooks the old album first so a late update for the previous id cannot overwrite
            // this view.
            if(observableAlbum != null) {
                observableAlbum.setListener(null);
                observableAlbum = null;
            }

            this.albumId = albumId;

            if(isAttachedToWindow) {
                observableAlbum = new ObservableAlbum(albumId);
                observableAlbum.setListener(this);
            }
        }
    }

    @Override
    public void onDataUpdate(Album album) {
        this.album = album;

        // A location counts only if it exists and both latitude and longitude strings are
        // non-empty.
        hasLocation = this.album.location != null && !TextUtils.isEmpty(this.album.location.latitude) && !TextUtils.isEmpty(this.album.location.longitude);

        this.title.setText(album.name);
        // Shown first and hidden again if location, venueService or its categoryName path throws a
        // NullPointerException, so albums without a venue have no subtitle line.
        try
        {
            subtitle.setVisibility(VISIBLE);
            subtitle.setText(album.location.venueService.categoryName);
        } catch ( NullPointerException e ) {
            subtitle.setVisibility(GONE);
        }
        setImageBackground(album);

        if(album.favorited) {
            favorite.setText(R.string.action_following);
        }
        else {
            favorite.setText(R.string.action_follow);
        }
        favorite.setSelected(album.favorited);

        // Each label is the formatted count, a newline, then the plural word; the int cast only
        // chooses the plural form, while the number shown comes from the full long value.
        textPhotos = FormatUtils.formatLongNumber(album.totalPhotos)+"\n" +
                getResources().getQuantityText(R.plurals.numberPhotos, (int) album.totalPhotos);

        textPeople = FormatUtils.formatLongNumber(album.totalContributors)+"\n" +
                getResources().getQuantityText(R.plurals.numberPersons, (int)album.totalContributors);

        // Set again so the strip picks up the labels that were just rebuilt.
        tabs.setAdapter(adapter);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;

        // Reuses an observable created by setAlbumId while attached; with no albumId yet nothing
        // is created until setAlbumId runs.
        if(observableAlbum == null) {
            if(!TextUtils.isEmpty(albumId)) {
                observableAlbum = new ObservableAlbum(albumId);
            }
        }

        if(observableAlbum != null) {
            observableAlbum.setListener(this);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Listener is cleared before super so no data update reaches a detached view.
        isAttachedToWindow = false;
        if(observableAlbum != null) {
            observableAlbum.setListener(null);
            observableAlbum = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Created once, at the first layout; setImageBackground skips all work while this is null,
        // so album data that arrived earlier is applied here.
        if (headerBackground == null) {
            headerBackground = new HeaderBackgroundDrawable(getContext());
            background.setBackgroundDrawable(headerBackground);
            if(album != null) {
                setImageBackground(album);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come first: tabs, image and the other bound views are null before it.
        ButterKnife.bind(this);
        tabs.setAdapter(adapter);
        imageSide = getResources().getDimensionPixelOffset(R.dimen.album_header_photo_size);
        backgroundHeight = getResources().getDimensionPixelSize(R.dimen.header_album_height);
        toolbarSize = getResources().getDimensionPixelSize(R.dimen.toolbar_size);
        deviceInfo = new DeviceInfo(getResources());
        bus = BusService.get(getContext());
    }

    @Subscribe
    public void onRefreshEvent(OnRefreshEvent event) {
        // Does nothing while detached or before an albumId is set, because observableAlbum is null
        // then.
        if(observableAlbum != null) {
            observableAlbum.refresh();
        }
    }

    /**
     * Switches the header between map mode, where the whole view is clickable and opens a geo:
     * intent, and photo mode, where clicking is turned off; both modes end by handing the drawable
     * a deferred URL.
     */
    private void setImageBackground(Album album) {
        if (headerBackground != null) {
            hasLocation = album.location != null && !TextUtils.isEmpty(album.location.latitude) && !TextUtils.isEmpty(album.location.longitude);
            if (!hasLocation) {
                if (album.coverPhoto != null && !TextUtils.isEmpty(album.coverPhoto.filename)) {
                    // The square cover is only decided on tablets; on other devices the image view
                    // keeps its current visibility.
                    if (deviceInfo.isTablet()) {
                        // Uses the larger of the two screen sizes, e.g. a 1280x800 screen gives
                        // 1280, so a cover must be wider than 896 pixels to be shown.
                        float screenDiagonal = Math.max(App.the().getScreenHeight(), App.the().getScreenWidth());

                        // show the cover as a square photo only if it is large enough for the screen
                        if (0.7f * screenDiagonal < album.coverPhoto.width) {
                            image.setVisibility(VISIBLE);
                            Picasso.with(getContext())
                                    .load(Tools.getSquareThumbnail(imageSide, album.coverPhoto.filename))
                                    .tag(App.PICASSO_TAG)
                                    .config(App.BITMAP_CONFIG)
                                    .resize(imageSide, imageSide)
                                    .centerCrop()
                                    .placeholder(R.color.cards_background)
                                    .into(image);
                        }
                        else
                        {
                            image.setVisibility(GONE);
                        }
                    }
                }
                setClickable(false);
                setOnClickListener(null);

            } else {
                // Uses the same coordinates as centre and query, e.g. "geo:1.5,2.5?q=1.5,2.5", so
                // map apps drop a pin there.
                final String uri = "geo:"+album.location.latitude+","+album.location.longitude+"?q="+album.location.latitude+","+album.location.longitude;
                setClickable(true);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Track.Event("header")
                                .param("header_type", "map")
                                .send();
                        // With no app able to handle the geo: URI, the tap is recorded and
                        // otherwise ignored.
                        try {
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                        }
                        catch (ActivityNotFoundException ignored) {

                        }
                    }
                });
            }

            if(album != null) {
                headerBackground.setImageUrl(new AlbumDeferredUrl(album));
            }
        }
    }


    /**
     * generate the static maps link
     *
     * @param lat lattitude
     * @param lon longitude
     * @param zoom_lvl zoom level of the map
     * @param width size in pixels
     * @param height size in pixels
     * @return formated url to the static google maps api
     */
    private static String maps_link(String lat, String lon, int zoom_lvl,
                                    int width, int height) {
        // Locale.US keeps the integers in ASCII digits. The host is then swapped for the
        // obvitro.maps.url system property when set; otherwise it is replaced with itself.
        return String.format(Locale.US, STATIC_MAPS, lat, lon, zoom_lvl, width,
                height).replace("http://maps.googleapis.com", System.getProperty("obvitro.maps.url", "http://maps.googleapis.com"));
    }

    /**
     * Holds the album until the drawable knows its size, then url builds a URL for that width and
     * height.
     */
    public static final class AlbumDeferredUrl implements HeaderBackgroundDrawable.DeferredUrl {

        Album album;

        public AlbumDeferredUrl(Album album) {
            this.album = album;
        }

        @Override
        public String url(int width, int height) {
            DeviceInfo deviceInfo = new DeviceInfo(App.the().getResources());

            boolean hasLocation = album.location != null && !TextUtils.isEmpty(album.location.latitude) && !TextUtils.isEmpty(album.location.longitude);
            String url = null;
            if (!hasLocation) {
                if (album.coverPhoto != null && !TextUtils.isEmpty(album.coverPhoto.filename)) {
                    if (deviceInfo.isPhone()) {
                        url = Utils.getThumbnailPathByWidth(width, album.coverPhoto.filename);
                    } else  {
                        float screenDiagonal = Math.max(App.the().getScreenHeight(), App.the().getScreenWidth());
                        if (0.7f * screenDiagonal < album.coverPhoto.width) {
                            url = Tools.getSquareThumbnail(1, album.coverPhoto.filename);
                        } else {
                            url = Tools.getThumbnailPathByDimensions(width, height, album.coverPhoto);
                        }
                    }
                }
            } else {
                // Default street-level zoom 16; album.type must be non-null here, and "city" gives
                // 10, "country" gives 5.
                int zoomLvl = 16;
                if (album.type.equals("city")) {
                    zoomLvl = 10;
                } else if (album.type.equals("country")) {
                    zoomLvl = 5;
                }

                url = maps_link(album.location.latitude, album.location.longitude, zoomLvl, width, height);
            }

            return url;
        }
    }

    @Override
    public void onViewVisibilityChanged(View v, Point offsetPx, PointF offsetPercentage) {
        // Visible part of the header, e.g. height 600 and offset 400 gives top 200, so content
        // moves down 160 pixels.
        int top = getHeight() - offsetPx.y;

        content.setTranslationY(0.8f * top);
        if (headerBackground != null) {

            // The drawable's level receives the same pixel value, so the background follows the
            // scroll with the content.
            headerBackground.setLevel(top);
        }
    }

    @OnClick(R.id.favorite)
    public void onFollowTap(View v) {
        // Tag 1 marks a follow tap. The target value is the opposite of the current favorite
        // state, so nothing is posted until album is loaded.
        if (album == null) {
            return;
        }
        bus.post(new OnTap.AlbumHeader(album, v, 1).targetValue(!album.favorited));
    }

    @OnClick(R.id.header_background)
    public void onBackgroundTap(View v) {
        // Needs both loaded data and a drawable, so taps before the first layout or data update
        // are dropped.
        if (album == null || headerBackground == null) {
            return;
        }

        hasLocation = album.location != null && !TextUtils.isEmpty(album.location.latitude) && !TextUtils.isEmpty(album.location.longitude);

        // Tag 2 marks a background tap and is posted only for albums with a usable location.
        if(hasLocation) {
            bus.post(new OnTap.AlbumHeader(album, v, 2));
        }
    }
}
