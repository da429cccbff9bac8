/*
 * Fills a profile or album header with data from an observable user or album, in one of two modes.
 * Inside a view pager, setupRecycler inflates the own-profile layout as a recycler header;
 * otherwise onHeaderCreated binds to the header view the host built and keeps its app bar. onStart
 * looks up the observables by the ids read in onCreate and attaches listeners, which write titles,
 * counts, avatar and backdrop; onStop detaches them. The backdrop image needs the view's measured
 * size, so it is loaded from the global layout callback as well as from the listeners. Taps do
 * nothing directly: they post OnTap events on the bus, and matching refresh events reload the
 * data.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnRefreshEvent;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.callback.BetterClickableSpan;
import com.cybetor.obvitro.callback.BetterLinkMovementMethod;
import com.cybetor.obvitro.drawables.CirclePlaceholder;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.fragment.ViewPagerFragment;
import com.cybetor.obvitro.utils.CircleTransform;
import com.cybetor.obvitro.utils.FormatUtils;
import com.cybetor.obvitro.utils.NSFW;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.chips.BubbleStyle;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.chips.Utils;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableAlbum;
import com.obvitro.observable.ObservableUser;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.ui.view.CollapsibleButton;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class UserAlbumHeaderInstigator extends Decorator implements Toolbar.OnMenuItemClickListener, ViewTreeObserver.OnGlobalLayoutListener, Decorator.HeaderInstigator, Decorator.RecyclerDecorator {

    /**
     * Positional arguments are latitude, longitude, zoom, width and height, so a 1080 by 600
     * backdrop yields "size=1080x600" in the URL.
     */
    public static final String STATIC_MAPS = "http://maps.googleapis.com/maps/api/staticmap?center=%1$s,%2$s&zoom=%3$d&size=%4$dx%5$d&sensor=true&format=jpeg";
    private static final int LAYOUT_ID = R.layout.view_header_user_album;
    private static final int OWN_PROFILE_LAYOUT_ID = R.layout.view_header_own_profile;
    /**
     * Shared by every instance and built once when the class loads, from application resources;
     * bubble() draws the "follows you" chip with it.
     */
    private static BubbleStyle headerBubbleStyle;

    static {
        // Runs at class load and reads resources through App.the(), so the application object must
        // exist before this class is first touched.
        TextPaint tp = new TextPaint();
        tp.setAntiAlias(true);
        Resources r = App.the().getResources();
        int textcolor = r.getColor(R.color.greytext);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, r.getDisplayMetrics());

        tp.setTextSize(textSize);
        tp.setColor(textcolor);
        // Padding is 5% of the text size: 12dp at density 2 gives a 24px text size, and 24 × 0.05
        // = 1.2 rounds to 1px.
        int padding = Math.round(tp.getTextSize() * 0.05f);
        headerBubbleStyle = new BubbleStyle(
                r.getDrawable(R.drawable.greybubble_background),
                r.getDrawable(R.drawable.greybubble_background_pressed),
                (int) tp.getTextSize(), textcolor, textcolor,
                padding);
    }

    private AppBarLayout appBarLayout;
    private ObservableUser observableUser;
    private ObservableAlbum observableAlbum;
    private RecyclerViewFragment fragment;
    private Bus bus;
    private String userId;
    private String albumId;
    /**
     * These views are bound by ButterKnife in either setupRecycler or onHeaderCreated and stay
     * null until one of them runs, so the listeners must not fire before that.
     */
    @BindView(R.id.backdrop)
    ImageView backdrop;
    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.txt_followers)
    TextView txtFollowers;
    @BindView(R.id.txt_following)
    TextView txtFollowing;
    @BindView(R.id.txt_circle_separator)
    TextView txtCircle;
    @BindView(R.id.header_page_1)
    LinearLayout headerPage1;
    @BindView(R.id.txt_subtitle)
    TextView txtSubtitle;
    @BindView(R.id.txt_description)
    TextView txtDescription;
    @BindView(R.id.header_page_2)
    LinearLayout headerPage2;
    @BindView(R.id.title_subtitle_container)
    FrameLayout titleSubtitleContainer;
    @BindView(R.id.txt_photos)
    TextView txtPhotos;
    @BindView(R.id.txt_follows_you)
    ChipsTextView txtFollowsYou;
    @BindView(R.id.btn_follow)
    CollapsibleButton btnFollow;
    /**
     * Set by whichever bind path ran; onDestroyView calls unbind on it, so one of the two bind
     * paths must have run before the view is destroyed.
     */
    private Unbinder unbinder;

    /**
     * Runs on each user update and rewrites every header field from scratch, so it can be called
     * repeatedly with fresh data.
     */
    private final AbstractObservableData.ObservableDataListener<User> userListener = new AbstractObservableData.ObservableDataListener<User>() {
        @Override
        public void onDataUpdate(User data) {
            txtTitle.setText(data.fullname);
            txtSubtitle.setText("@" + data.nickname);
            // The description is shown only when it is non-empty, cut to at most four lines, with
            // URLs and emails turned into clickable spans. When it is empty, visibility is left
            // unchanged here, so it keeps the layout's value or an earlier VISIBLE.
            if (data.description != null && !data.description.equals("")) {
                txtDescription.setVisibility(View.VISIBLE);
                txtDescription.setText(BetterClickableSpan.createUrlEmailLinks(App.the(), FormatUtils.maxLines(FormatUtils.splitLines(data.description), 4)));
            }

            // The avatar request size comes from the view's layout width, so the loaded bitmap
            // matches the circle the view draws.
            int size = avatar.getLayoutParams().width;
            Drawable d = new CirclePlaceholder().setAlpha(data.thumbUrl);
            Picasso.with(App.the())
                    .load(data.thumbUrl(size))
                    .tag(App.PICASSO_TAG)
                    .resize(size, size)
                    .placeholder(d)
                    .error(R.drawable.signup_defaultuser)
                    .transform(CircleTransform.get())
                    .into(avatar);

            // This may do nothing when the backdrop has not been measured yet, because setBackdrop
            // needs a positive size; onGlobalLayout retries once layout has run.
            if (data.coverPhoto != null) {
                setBackdrop(data.coverPhoto, App.isSelf(data), null, null, 0);
            }

            int statsVisibility;
            // For a blocked or restricted user, all stats and the follow button are hidden, and
            // the count texts below are not filled.
            if (data.blocked || data.restricted)
                statsVisibility = View.GONE;
            else
                statsVisibility = View.VISIBLE;

            txtPhotos.setVisibility(statsVisibility);
            txtFollowers.setVisibility(statsVisibility);
            txtCircle.setVisibility(statsVisibility);
            txtFollowing.setVisibility(statsVisibility);
            txtFollowsYou.setVisibility(statsVisibility);
            btnFollow.setVisibility(statsVisibility);

            if (statsVisibility != View.GONE) {
                Resources r = txtTitle.getResources();

                // Photo label: zero or a negative total shows "0" with the plural label, exactly 1
                // uses the singular label, and larger totals go through formatLongNumber with the
                // plural label.
                if (data.totalPhotos <= 0) {
                    txtPhotos.setText("0 " + r.getString(R.string.label_photos));
                } else if (data.totalPhotos == 1) {
                    txtPhotos.setText("1 " + r.getString(R.string.label_photo));
                } else {
                    txtPhotos.setText(FormatUtils.formatLongNumber(data.totalPhotos) + " " + r.getString(R.string.label_photos));
                }

                // Both branches show the separator; with no followers, only the label appears,
                // without a count.
                if (data.totalFollowers > 0) {

                    txtFollowers.setText(FormatUtils.formatLongNumber(data.totalFollowers) + " " + r.getString(R.string.label_followers));
                    txtCircle.setVisibility(View.VISIBLE);
                } else {
                    txtFollowers.setText(r.getString(R.string.label_followers));
                    txtCircle.setVisibility(View.VISIBLE);
                }

                if (data.totalFriends > 0) {
                    txtFollowing.setText(FormatUtils.formatLongNumber(data.totalFriends) + " " + r.getString(R.string.label_friends));
                } else {
                    txtFollowing.setText(R.string.label_friends);
                }

                // The chip is hidden first, so a header that shows the current account, or a user
                // who stopped following, does not keep a stale "follows you".
                txtFollowsYou.setVisibility(View.GONE);
                // On the current account's own profile, the follow button becomes a market button:
                // the icon is cleared and a green round background is set.
                if (Tools.myself(userId)) {
                    btnFollow.setImageDrawable(null);
                    btnFollow.setBackgroundResource(R.drawable.xml_material_background_round_green);
                    if (App.the().account().settings.account_market_seller) {
                        StringBuilder sb = new StringBuilder(r.getString(R.string.label_market));
                        int count = 0;
                        // Only positive commercial and editorial totals are summed: commercial 3
                        // and editorial -1 give 3, so the text reads the market label followed by
                        // " (3)". A null marketTotals gives " (0)".
                        if (data.marketTotals != null) {
                            count += data.marketTotals.commercial > 0 ? data.marketTotals.commercial : 0;
                            count += data.marketTotals.editorial > 0 ? data.marketTotals.editorial : 0;
                        }
                        sb.append(" (");
                        sb.append(FormatUtils.formatLongNumber(count));
                        sb.append(")");
                        btnFollow.setText(sb.toString());
                    } else {
                        btnFollow.setText(R.string.action_join_market);
                    }
                } else {
                    // For other users, the button state mirrors whether the account follows them,
                    // and the chip appears only when they follow the account.
                    btnFollow.setState(data.following);
                    if (data.follower) {
                        txtFollowsYou.setVisibility(View.VISIBLE);
                        txtFollowsYou.setText(bubble(r.getString(R.string.label_follows_you)));
                    }
                }

                btnFollow.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Album updates reuse the user views: the title takes the album name, the photos text takes
     * the photo count, and the followers text takes the contributor count. A negative count shows
     * the label alone. The avatar and following views are left alone, because onHeaderCreated
     * hides them for albums.
     */
    private final AbstractObservableData.ObservableDataListener<Album> albumListener = new AbstractObservableData.ObservableDataListener<Album>() {
        @Override
        public void onDataUpdate(Album data) {
            if (data != null) {
                Resources r = txtTitle.getResources();
                txtTitle.setText(data.name);
                if (data.totalPhotos >= 0) {
                    txtPhotos.setText(FormatUtils.formatLongNumber(data.totalPhotos) + " " + r.getString(R.string.label_photos));
                } else {
                    txtPhotos.setText(R.string.label_photos);
                }
                if (data.totalContributors >= 0) {
                    txtFollowers.setText(FormatUtils.formatLongNumber(data.totalContributors) + " " + r.getString(R.string.label_contributors));
                } else {
                    txtFollowers.setText(R.string.label_contributors);
                }

                btnFollow.setVisibility(View.VISIBLE);
                btnFollow.setState(data.favorited);
                if (data.coverPhoto != null) {
                    // The map tap target is attached only when the album has both coordinates, and
                    // it is set before the backdrop load.
                    if (hasLocation(data)) backdrop.setOnClickListener(mapClickListener);
                    setAlbumBackdrop(data);
                }
            }
        }
    };
    /**
     * Reads the album at tap time and posts an AlbumHeader event with code 2. It does nothing when
     * no data has arrived yet.
     */
    private View.OnClickListener mapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (observableAlbum.getData() != null) {
                Bus b = BusService.get(v.getContext());
                b.post(new OnTap.AlbumHeader(observableAlbum.getData(), v, 2));
            }
        }
    };
    /**
     * This is the navigation button of the view-pager toolbar, whose icon is the edit-profile
     * drawable. It opens settings through the bus and records an analytics event.
     */
    private View.OnClickListener upClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bus.post(new OnTap.Settings(0));
            Track.event("access edit profile");
        }
    };

    //---------------  Decorator -------------//

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        // The host must be a RecyclerViewFragment, or this cast throws. Either id may be null;
        // onStart skips the observable whose id is missing.
        this.fragment = (RecyclerViewFragment) fragment;
        userId = fragment.getArguments().getString("NavIntent.key.userId");
        albumId = fragment.getArguments().getString("NavIntent.key.albumId");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The bus may be null; registering is what lets onRefresh receive events.
        bus = BusService.get(view.getContext());
        if (bus != null) {
            bus.register(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
        // Removes the layout listener registered by whichever bind path ran, before the bound
        // views are released by unbind.
        backdrop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        unbinder.unbind();
        // The observables are dropped with the view, so the next onStart fetches them again by id.
        appBarLayout = null;
        observableUser = null;
        observableAlbum = null;
    }

    @Override
    public void onStart() {
        // The lookup by id happens once per view lifetime; the ids themselves are fixed since
        // onCreate.
        if (observableUser == null && userId != null) {
            observableUser = ObservableUser.get(userId);
        }

        if (observableAlbum == null && albumId != null) {
            observableAlbum = ObservableAlbum.get(albumId);
        }

        // Listeners are attached on every start and detached on every stop, so the header only
        // receives updates while the fragment is started.
        if (observableUser != null) {
            observableUser.addListener(userListener);
        }

        if (observableAlbum != null) {
            observableAlbum.addListener(albumListener);
        }
    }

    @Override
    public void onStop() {
        if (observableUser != null) {
            observableUser.removeListener(userListener);
        }

        if (observableAlbum != null) {
            observableAlbum.removeListener(albumListener);
        }
    }

    //---------------  RecyclerDecorator -------------//

    @Override
    public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        // Only the view-pager mode builds its own header here; in the other mode this method adds
        // nothing and onHeaderCreated does the binding.
        if (isInsideViewPager()) {
            FrameLayout header = new FrameLayout(recyclerView.getContext());
            header.setClipChildren(false);
            LayoutInflater.from(recyclerView.getContext()).inflate(OWN_PROFILE_LAYOUT_ID, header, true);

            // Binds the annotated fields to the inflated own-profile layout. The view pager mode
            // has no app bar, so appBarLayout stays null.
            unbinder = ButterKnife.bind(this, header);

            if (txtDescription != null) {
                // The movement method makes the spans from createUrlEmailLinks tappable, and the
                // transparent highlight hides the pressed-span tint.
                txtDescription.setMovementMethod(BetterLinkMovementMethod.getInstance());
                txtDescription.setHighlightColor(0x00000000);
            }

            // The toolbar sits over the header, so page 1 is pushed down by the toolbar height.
            titleSubtitleContainer.setFitsSystemWindows(false);
            ((ViewGroup.MarginLayoutParams) headerPage1.getLayoutParams()).topMargin = fragment.getResources().getDimensionPixelOffset(R.dimen.toolbar_size);

            Toolbar toolbar = (Toolbar) header.findViewById(R.id.profile_toolbar);
            toolbar.setBackgroundColor(0);
            toolbar.setNavigationOnClickListener(upClickListener);
            toolbar.setNavigationIcon(R.drawable.profile_edit);
            // The host's decorators fill this toolbar's menu; item clicks come back through
            // onMenuItemClick.
            fragment.decorators().onCreateOptionsMenu(fragment, toolbar);
            toolbar.setOnMenuItemClickListener(this);

            // The backdrop has no size yet, so loading waits for the first layout pass.
            backdrop.getViewTreeObserver().addOnGlobalLayoutListener(this);

            wrapAdapter.addHeader(header);
        }
    }

    //---------------  HeaderInstigator -------------//

    @Override
    public int getHeaderViewLayoutId() {
        return LAYOUT_ID;
    }

    @Override
    public void onHeaderCreated(View header, AppBarLayout appBarLayout) {
        if (!isInsideViewPager()) {
            unbinder = ButterKnife.bind(this, header);
            this.appBarLayout = appBarLayout;

            int statusBar = App.getDeviceInfo().statusBarHeight;
            // The backdrop grows by the status bar height so the image extends under the status
            // bar.
            backdrop.getLayoutParams().height += statusBar;
            // Album header: on phones, page 1 is centred with no top margin; elsewhere it sits
            // 96dp plus the status bar below the top. The following count and avatar are hidden,
            // since albums have neither.
            if (albumId != null) {
                if (App.getDeviceInfo().isPhone) {
                    ((ViewGroup.MarginLayoutParams) headerPage1.getLayoutParams()).topMargin = 0;
                    headerPage1.setGravity(Gravity.CENTER);
                } else {
                    ((ViewGroup.MarginLayoutParams) headerPage1.getLayoutParams()).topMargin = Tools.dp2px(96) + statusBar;
                }
                txtFollowing.setVisibility(View.GONE);
                avatar.setVisibility(View.GONE);
            }
        }

        // Inside a view pager, setupRecycler has already bound backdrop and registered this
        // listener.
        if (!isInsideViewPager()) {
            backdrop.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

    }

    //---------------  Click listening -------------//

    @OnClick({R.id.txt_followers, R.id.txt_following, R.id.txt_photos, R.id.btn_follow})
    public void onButtonClicks(View v) {
        Bus bus = BusService.get(v.getContext());
        RecyclerView recycler = fragment.recycler;

        switch (v.getId()) {
            case R.id.txt_followers:
                // Album data wins over user data: albums post code 3, users code 7.
                if (observableAlbum != null && observableAlbum.getData() != null) { // albums
                    bus.post(new OnTap.AlbumHeader(observableAlbum.getData(), v, 3));
                } else if (observableUser != null && observableUser.getData() != null) { // user
                    bus.post(new OnTap.UserHeader(observableUser.getData(), v, 7));
                }
                break;

            case R.id.txt_following:
                bus.post(new OnTap.UserHeader(observableUser.getData(), v, 8));
                break;

            case R.id.txt_photos:
                // The photos tap posts type 1 with the user id for a user header, or type 2 with
                // the album id when there is no user id. appBarLayout is null in view-pager mode.
                bus.post(new OnTap.SeePhotos(
                        recycler,
                        appBarLayout,
                        userId == null ? 2 : 1,
                        userId == null ? albumId : userId));
                break;

            case R.id.btn_follow:
                if (observableAlbum != null && observableAlbum.getData() != null) {
                    // The target value is the inverse of the current favorite flag, so each tap
                    // asks for a toggle.
                    bus.post(new OnTap.AlbumHeader(observableAlbum.getData(), v, 1).targetValue(!observableAlbum.getData().favorited));
                } else if (observableUser != null && observableUser.getData() != null) {
                    // The own profile's button is the market button (code 5); for anyone else it
                    // requests the opposite of the current follow state.
                    if (App.isSelf(observableUser.getData())) { // market header
                        bus.post(new OnTap.UserHeader(observableUser.getData(), v, 5));
                    } else { // normal user header
                        bus.post(new OnTap.User.Follow(observableUser.getData(), v, !observableUser.getData().following));
                    }
                }

                break;
        }
    }

    @OnClick({R.id.header_page_1, R.id.txt_description, R.id.header_page_2, R.id.title_subtitle_container})
    public void onFlipPage(View v) {
        // Page flipping applies only to user headers; album headers ignore these taps. Each tap
        // swaps pages 1 and 2 and records which page is now showing.
        if (albumId == null) {
            if (headerPage1.getVisibility() == View.VISIBLE) {
                headerPage1.setVisibility(View.GONE);
                headerPage2.setVisibility(View.VISIBLE);
                new Track.Event("profile header").param("page", "description").send();
            } else {
                headerPage1.setVisibility(View.VISIBLE);
                headerPage2.setVisibility(View.GONE);
                new Track.Event("profile header").param("page", "avatar").send();
            }
        }
    }

    //---------------  Toolbar -------------//

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Toolbar menu clicks are delegated to the fragment's decorators, the same ones that built
        // the menu.
        return fragment.decorators().onOptionsItemSelected(item);
    }

    //---------------  Backdrop -------------//

    @Override
    public void onGlobalLayout() {
        // Called on every layout pass of the backdrop's tree, so the backdrop is reloaded once it
        // has a real size and again after later layouts.
        if (observableUser != null && observableUser.getData() != null && observableUser.getData().coverPhoto != null) {
            setBackdrop(observableUser.getData().coverPhoto, App.isSelf(observableUser.getData()), null, null, 0);
        }

        if (observableAlbum != null && observableAlbum.getData() != null && observableAlbum.getData().coverPhoto != null) {
            setAlbumBackdrop(observableAlbum.getData());
        }
    }

    /**
     * Both coordinates must be non-empty strings; a location object alone is not enough.
     */
    private static boolean hasLocation(Album album) {
        return album.location != null && !TextUtils.isEmpty(album.location.latitude) && !TextUtils.isEmpty(album.location.longitude);
    }

    /** The album's static map where it has a location, else its cover photo. */
    private void setAlbumBackdrop(Album album) {
        if (hasLocation(album)) {
            // Default zoom is 16, city albums use 10 and country albums use 5.
            // album.type is read only when a location is present.
            int zoomLvl = 16;
            if (album.type.equals("city")) {
                zoomLvl = 10;
            } else if (album.type.equals("country")) {
                zoomLvl = 5;
            }
            setBackdrop(album.coverPhoto, false, album.location.latitude, album.location.longitude, zoomLvl);
        } else {
            setBackdrop(album.coverPhoto, false, null, null, 0);
        }
    }

    /**
     * False before onCreate, because fragment is null then; the fragment stays set while its view
     * is destroyed and made again (back to a screen), so the header binds again.
     */
    private boolean isInsideViewPager() {
        return fragment != null && (fragment.getParentFragment() instanceof ViewPagerFragment);
    }

    /**
     * Loads only when there is a cover photo, the view has a positive width and height, and the
     * photo passes the NSFW check or belongs to the current account; otherwise the backdrop is
     * filled with the primary color. A map URL is used whenever zoom is positive, but a cover
     * photo is still required.
     */
    private void setBackdrop(Photo coverPhoto, boolean isSelf, String latitude, String longitude, int zoom) {
        if (coverPhoto != null && backdrop.getWidth() > 0 && backdrop.getHeight() > 0
                && (NSFW.isSafe(coverPhoto) || isSelf)) {
            int width = backdrop.getWidth();
            int height = backdrop.getHeight();
            String url;

            // For example, a city album in a 1080 by 600 backdrop gets zoom 10 and a 1080x600 map;
            // with zoom 0, a cover thumbnail sized to those dimensions is loaded instead.
            if (zoom > 0) {
                url = generateMapUrl(latitude, longitude, zoom, width, height);
            } else {
                url = Tools.getThumbnailPathByDimensions(width, height, coverPhoto);
            }

            Picasso.with(App.the())
                    .load(url)
                    .tag(App.PICASSO_TAG)
                    .resize(width, height)
                    .centerCrop()
                    .placeholder(R.drawable.xml_circle_placeholder)
                    .error(R.drawable.xml_circle_placeholder)
                    .into(backdrop);

        } else {
            backdrop.setImageResource(R.color.colorPrimary);
        }
    }

    private static String generateMapUrl(String lat, String lon, int zoom_lvl, int width, int height) {
        // Locale.US keeps the numbers in ASCII digits. The host part is swapped for the
        // "obvitro.maps.url" system property when it is set, and left unchanged otherwise.
        return String.format(Locale.US, STATIC_MAPS, lat, lon, zoom_lvl, width, height).replace("http://maps.googleapis.com", System.getProperty("obvitro.maps.url", "http://maps.googleapis.com"));
    }

    //---------------  Helpers -------------//

    private static Spannable bubble(String str) {
        // Wraps the whole string in one bubble span using the shared style, limited to the screen
        // width.
        SpannableStringBuilder span = new SpannableStringBuilder(str);
        Utils.bubblify(span, str, 0, str.length(), App.the().getScreenWidth(), headerBubbleStyle, null, null);
        return span;
    }

    //---------------  Events -------------//

    @Subscribe
    public void onRefresh(OnRefreshEvent onRefreshEvent) {
        // Events carry the recycler that was refreshed, and only those for this fragment's
        // recycler reload the observables; any others are ignored.
        if (fragment != null && onRefreshEvent.recyclerView == fragment.recycler) {
            if (observableAlbum != null) {
                observableAlbum.refresh();
            }
            if (observableUser != null) {
                observableUser.refresh();
            }
        }
    }
}
