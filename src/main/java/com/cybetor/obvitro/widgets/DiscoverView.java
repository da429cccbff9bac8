/*
 * Shows one discover entry as a card: a title with an optional location pin, a menu button, a
 * subtitle, and a horizontally scrolling strip of photo thumbnails. setDiscoverItem stores the
 * item and derives the title, subtitle, photo list and location flag from it. fillData then
 * renders the text and the thumbnails. fillPhotos reuses the ImageViews already in the strip and
 * creates more when the photos need more width. Each thumbnail's tag holds an ImageViewData, which
 * onClick reads to find the tapped photo. uniformHeight must be set before setDiscoverItem,
 * because fillText reads it.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.OutsetDrawable;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.NSFW;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.DiscoverItem;
import com.obvitro.sdk.Photo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DiscoverView extends RelativeLayout implements View.OnClickListener {
    private TextView textViewtitle;
    private TextView textViewsubtitle;
    private ViewGroup photosLayout;
    private ImageButton menu;
    private String title = null;
    private String subtitle = null;
    private boolean hideOptions = false;
    private boolean uniformHeight;

    private HorizontalScrollView scrollView;
    private int photoHeight;

    /**
     * fillPhotos keeps placing photos until more than this many have ended past the available
     * width, so the strip can scroll beyond the visible area.
     */
    private static final int EXTRA_PHOTOS = 2;

    private DiscoverItem discover;

    private DiscoverListener discoverListener;

    /**
     * Bottom margin put on the title when fillText hides the subtitle; it is set back to zero when
     * the subtitle is shown.
     */
    private int bottomMargin;

    /**
     * Cached pin drawable; locationPin() builds it once.
     */
    private Drawable locationPin;

    /**
     * Raw list of Photo objects; fillPhotos casts each item when it reads it.
     */
    private List photos;

    /**
     * True only when the album location has a non-empty latitude and longitude; it decides whether
     * the title shows the pin.
     */
    private boolean hasLocation;

    public interface DiscoverListener {
        public void onTitleClick(View v, DiscoverItem album);

        public void onPhotosClick(View v, DiscoverItem discover, Photo photo);

        public void onMenuClick(View v, DiscoverItem album);
    }

    public DiscoverView(Context context) {
        super(context);
        init(context);
    }

    public DiscoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiscoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates view_album into this layout and wires the click listeners. Only thumbnails that
     * exist in the inflated layout get a listener here; fillPhotos sets the listener on the ones
     * it creates.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_album, this, true);

        textViewtitle = (TextView) findViewById(R.id.album_title);
        textViewsubtitle = (TextView) findViewById(R.id.album_subtitle);
        photosLayout = (ViewGroup) findViewById(R.id.album_photos);
        photoHeight = getResources().getDimensionPixelSize(R.dimen.album_photos_height);
        scrollView = (HorizontalScrollView) findViewById(R.id.album_scroll_view);
        menu = (ImageButton) findViewById(R.id.album_menu);

        textViewtitle.setOnClickListener(this);
        for (int i = 0; i < photosLayout.getChildCount(); i++)
            photosLayout.getChildAt(i).setOnClickListener(this);
        menu.setOnClickListener(this);

        bottomMargin = getResources().getDimensionPixelOffset(R.dimen.margin_normal_big);

        // On tablets the card background is inset on all four sides by margin_normal, on phones
        // only at the bottom. Matching padding keeps the content inside the painted area, so the
        // inset strip shows as a gap between cards.
        DeviceInfo deviceInfo = new DeviceInfo(getResources());
        if (deviceInfo.isTablet()) {
            int pad = getResources().getDimensionPixelSize(R.dimen.margin_normal);
            setBackgroundDrawable(new InsetDrawable(new ColorDrawable(getResources().getColor(R.color.card_background)), pad, pad, pad, pad));
            setPadding(pad, pad, pad, pad);
        } else {
            int pad = getResources().getDimensionPixelSize(R.dimen.margin_normal);
            setBackgroundDrawable(new InsetDrawable(new ColorDrawable(getResources().getColor(R.color.card_background)), 0, 0, 0, pad));
            setPadding(0, 0, 0, pad);
        }
    }

    /**
     * @param album         the album to be shown
     */
    public void setDiscoverItem(DiscoverItem album) {
        // Every field is rebuilt from the new item. A null item gives an empty title and subtitle
        // and a null photo list.
        clearData();

        // data
        this.discover = album;

        title = discover != null ? discover.title : "";
        subtitle = discover != null ? discover.subtitle : "";
        // The photos come from discover.photos.items passed through NSFW.filter; the list stays
        // null when the item has no photo page.
        photos = discover != null && discover.photos != null ? NSFW.filter(discover.photos.items, null) : null;
        updateHasLocation(discover != null ? discover.album : null);

        fillData();

        // Menu visibility is set after fillData, so this rule overrides what fillText set. The
        // menu is hidden for "nearbyLive" and "popular" items and when no account is signed in.
        String type = discover != null ? discover.type : "";
        if ("nearbyLive".equals(type) || "popular".equals(type) || !App.the().hasAccount())
            menu.setVisibility(View.GONE);
        else
            menu.setVisibility(View.VISIBLE);
    }

    private void updateHasLocation(Album album) {
        hasLocation = album != null && album.location != null && !TextUtils.isEmpty(album.location.latitude) && !TextUtils.isEmpty(album.location.longitude);
    }

    /**
     * Before the first layout getWidth() is 0, so the screen width is used as the estimate that
     * decides how many thumbnails to place.
     */
    private void fillData() {
        fillText();
        if (getWidth() > 0)
            fillPhotos(getWidth());
        else
            fillPhotos(App.the().getScreenWidth());
    }

    private void clearData() {
        discover = null;
    }

    private void clearListeners() {
        discoverListener = null;
    }

    /**
     * Only one listener is kept; a new one replaces the old one.
     */
    public void setDiscoverListener(DiscoverListener listener) {
        clearListeners();
        discoverListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The title and the menu are matched by id. Any other view that reaches here is treated as
        // a thumbnail only if it carries an ImageViewData tag.
        switch (view.getId()) {
            case R.id.album_title:
                // The tracking event is sent even when no listener or item is set.
                dispatchEvent(true);

                if (discoverListener != null && discover != null) {
                    discoverListener.onTitleClick(view, discover);
                }
                break;
            case R.id.album_menu:
                if (discoverListener != null && discover != null) {
                    discoverListener.onMenuClick(view, discover);
                }
                break;
            default:
                // doPicasso sets this tag, so an ImageView that was never loaded is ignored.
                if (view instanceof ImageView && view.getTag() instanceof ImageViewData) {
                    dispatchEvent(false);

                    Photo p = ((ImageViewData) view.getTag()).photo;
                    if (discoverListener != null && discover != null) {
                        discoverListener.onPhotosClick(view, discover, p);
                    }
                }
        }
    }

    /**
     * Builds an "access_albums" event that records where the tap happened and the item type. For
     * "album" items it also reads discover.album.type.
     */
    private void dispatchEvent(boolean onTitle) {
        Track.Event e = new Track.Event("access_albums");
        e.param("tap location", onTitle ? "title" : "photos");

        if (discover != null) {
            e.param("album_type", discover.type);

            if ( "album".equals(discover.type) ) {
                e.param("tag_type", discover.album.type);
            }
        }

        e.send();
    }

    /**
     * Built on first use and reused for every later title. It wraps album_pin in an OutsetDrawable
     * with margin_half and 3dp/1dp offsets.
     */
    private Drawable locationPin() {
        if (locationPin == null) {
            Drawable wrapped = getResources().getDrawable(R.drawable.album_pin);
            locationPin = new OutsetDrawable(wrapped, getResources().getDimensionPixelSize(R.dimen.margin_half), Tools.dp2px(3), Tools.dp2px(1), 0);
        }
        return locationPin;
    }

    /**
     * An empty title blanks both texts and removes the pin, but leaves subtitle visibility and the
     * title margin as they were.
     */
    private void fillText() {
        if (TextUtils.isEmpty(title)) {
            textViewtitle.setText("");
            textViewtitle.setCompoundDrawables(null, null, null, null);
            textViewsubtitle.setText("");
        } else {
            textViewtitle.setText(title);
            textViewtitle.setCompoundDrawablesWithIntrinsicBounds(null, null, hasLocation ? locationPin() : null, null);

            // Without uniformHeight an empty subtitle is removed and its space goes to the title's
            // bottom margin. With uniformHeight the subtitle stays visible even when empty, so
            // every card keeps the same height.
            if (TextUtils.isEmpty(subtitle) && !uniformHeight) {
                textViewsubtitle.setVisibility(View.GONE);
                ((MarginLayoutParams) textViewtitle.getLayoutParams()).bottomMargin = bottomMargin;

            } else {
                textViewsubtitle.setText(subtitle == null ? "" : subtitle);
                textViewsubtitle.setVisibility(View.VISIBLE);
                ((MarginLayoutParams) textViewtitle.getLayoutParams()).bottomMargin = 0;
            }

            menu.setVisibility(hideOptions ? View.INVISIBLE : View.VISIBLE);
        }

        // Single-line mode is only ever switched on here, never off.
        if (uniformHeight) {
            textViewtitle.setSingleLine();
            textViewsubtitle.setSingleLine();
        }
    }

    /**
     * Fill in top row with photo thumbnails.
     */
    private void fillPhotos(int width) {
        // theWidth sums the thumbnail widths and extraPhotos counts those that end past width.
        // Example: width 1000 and photos 400px wide. Photo 3 ends at 1200, photo 4 at 1600 and
        // photo 5 at 2000. extraPhotos reaches 3 at photo 5, which is still shown, and every later
        // one is hidden or never created.
        int theWidth = 0;
        int extraPhotos = 0;
        int i = 0;

        boolean addingExtra = false;
        try {
            for (; i < photosLayout.getChildCount(); i++) {
                ImageView child = (ImageView) photosLayout.getChildAt(i);

                // Once the list is null or used up, or enough extras are placed, the remaining
                // children are hidden rather than removed, so a later call can reuse them.
                if (photos == null || i >= photos.size())
                    addingExtra = true;

                if (addingExtra) {
                    child.setVisibility(View.GONE);
                    continue;
                }

                child.setVisibility(View.VISIBLE);

                Photo p = (Photo) photos.get(i);
                theWidth += doPicasso(child, p);

                if (theWidth > width) {
                    extraPhotos++;
                    if (extraPhotos > EXTRA_PHOTOS)
                        addingExtra = true;
                }
            }

            // Reached with addingExtra false only when the existing children ran out while more
            // photos were still wanted. New thumbnails are appended and stay in the layout for
            // later calls.
            if (!addingExtra) {
                for (; i < photos.size(); i++) {
                    Photo p = (Photo) photos.get(i);

                    // New thumbnails get the same right margin and click listener as the inflated
                    // ones, since init only wired the children that existed then.
                    ImageView child = new PressStateImageView(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_half);
                    child.setLayoutParams(layoutParams);
                    child.setOnClickListener(this);
                    theWidth += doPicasso(child, p);

                    photosLayout.addView(child);

                    if (theWidth > width) { // photos are wide enough
                        extraPhotos++;
                        if (extraPhotos > EXTRA_PHOTOS) // continue placing extra ones, to make the view wider to handle details
                            break;
                    }
                }
            }

        } finally { // correct margin
            // Runs even if filling threw. Walking from the end, the last visible thumbnail gets no
            // right margin and every other child gets margin_half, so the strip ends flush.
            boolean gotIt = false;

            for (int l = photosLayout.getChildCount() - 1; l >= 0; l--) {
                ImageView nextChild = (ImageView) photosLayout.getChildAt(l);

                if (nextChild != null) {
                    if (nextChild.getVisibility() == View.VISIBLE && !gotIt) {
                        gotIt = true;
                        ((LinearLayout.LayoutParams) nextChild.getLayoutParams()).rightMargin = 0;
                    } else {
                        ((LinearLayout.LayoutParams) nextChild.getLayoutParams()).rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_half);
                    }
                }
            }

            // Each newly set item starts scrolled back to its first photo.
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Loads one thumbnail and sizes its view. The width comes from Tools.getRoundedPhotoWidth at
     * the fixed strip height and is returned, so fillPhotos can sum the widths.
     */
    private int doPicasso(ImageView imageView, Photo photo) {
        int theWidth = Tools.getRoundedPhotoWidth(photo, photoHeight);
        String url = Tools.getThumbnailPathByHeight(photoHeight, photo);

        // ImageViewData is created once per ImageView and reused, so later loads into the same
        // view share one placeholder drawable.
        ImageViewData viewData = (ImageViewData) imageView.getTag();
        if (viewData == null) {
            viewData = new ImageViewData();
            viewData.placeHolder = new ColorDrawable(getResources().getColor(R.color.txt_greyed));
            imageView.setTag(viewData);
        }

        viewData.placeHolder.setAlpha(Tools.stringToAlpha(url));

        // All thumbnail requests share one Picasso tag, which lets them be paused or cancelled as
        // a group through Picasso's tag calls.
        String tag = "picasso_tag";

        Picasso.with(getContext())
                .load(url)
                .tag(tag)
                .config(App.BITMAP_CONFIG)
                .placeholder(viewData.placeHolder)
                .into(imageView);
        // onClick reads this to report which photo was tapped.
        viewData.photo = photo;

        // A view without layout params gets plain ViewGroup params. Existing params are resized in
        // place, which keeps their margins.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams == null) {
            imageView.setLayoutParams(new ViewGroup.LayoutParams(theWidth, photoHeight));
        } else {
            layoutParams.width = theWidth;
            layoutParams.height = photoHeight;
        }

        return theWidth;
    }

    /**
     * Returns this so the call can be chained. It only affects rendering if called before
     * setDiscoverItem.
     */
    public DiscoverView uniformHeight(boolean value) {
        uniformHeight = value;
        return this;
    }

    /**
     * Per-thumbnail tag holding the photo shown and its reusable placeholder.
     */
    private static class ImageViewData {
        public Photo photo;
        public ColorDrawable placeHolder;
    }
}
