/*
 * Shows a photo stream described by a RequestBuilder in the fragment arguments, as a compact grid
 * or a full list, optionally scoped to one album (albumId) or one user (userId). getOrCreate and
 * makeList reuse and rebuild instances keyed by a tag made from the layout mode and request URL,
 * so the grid and list views of one feed are separate fragments. onCreate reads the arguments and,
 * for album or user scope, prepares a storage-backed fetch that onResume enqueues. onResume also
 * subscribes to AlbumStorage or UserStorage, onPause unsubscribes, and onUpdate refreshes the
 * cached album or user and the title. Taps, likes, comments and menu actions from the adapters and
 * header widgets arrive through the listener callbacks, which debounce, track and navigate, while
 * album scope adds an action-bar spinner whose selection rewrites request parameters.
 */
package com.cybetor.obvitro.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.FullscreenActivity;
import com.cybetor.obvitro.LoginSignUpActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.AlbumSpinnerAdapter;
import com.cybetor.obvitro.adapter.GridAdapter;
import com.cybetor.obvitro.adapter.PhotoAdapter;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.AlbumStorage;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.cybetor.obvitro.storage.UserStorage;
import com.cybetor.obvitro.tasks.EE_LikePhotoTask;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.NSFW;
import com.cybetor.obvitro.utils.TBSU;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.utils.UiRunnable;
import com.cybetor.obvitro.widgets.AlbumHeaderView;
import com.cybetor.obvitro.widgets.FindFriendsView;
import com.cybetor.obvitro.widgets.HeaderView;
import com.cybetor.obvitro.widgets.NoFriendsEmptyView;
import com.cybetor.obvitro.widgets.PhotoDetailView;
import com.cybetor.obvitro.widgets.PhotoOptions;
import com.cybetor.obvitro.widgets.SadSeverin;
import com.cybetor.obvitro.widgets.UserHeaderView;
import com.obvitro.chips.Linkify;
import com.obvitro.mjolnir.ObjectStorageRequestExecutor;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.OpenEdit;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.ListAdapter;
import com.obvitro.zeppelin.RequestManager;

import java.util.ArrayList;

public class PhotosFragment extends ListFragment implements PhotoDetailView.Listener, GridAdapter.PhotoClickListener, ActionBar.OnNavigationListener, Storage.Subscription, CameraFragment.AlbumHoldingFragment, HeaderView.HeaderViewVisibilityListener {
    public static final String PREF = "PhotosFragment.prefs";
    public static final String KEY_FRIENDS_WIDGET_DISMISSED = "friendsWidget";
    public static final String KEY_FIRST_RUN = "firstRun";

    /**
     * Builds the fragment tag from the compact-view flag and the request. A missing flag counts as
     * true, so it gives grid. Any TBSU.DynamicFriendsFeed maps to one fixed name instead of its
     * URL. Example: list mode with a request whose toUrl is u gives "list_" followed by u.
     */
    public static String TAG(RequestBuilder rb, Bundle b) {
        return (b.getBoolean("NavIntent.key.compactView", true) ? "grid_" : "list_") + (rb instanceof TBSU.DynamicFriendsFeed ? "dynamic_friends_feed" : rb.toUrl());
    }

    /**
     * The bundle must carry the request builder under the navigation key, because the lookup uses
     * the same tag TAG computes. A new instance takes the bundle as its arguments; a found
     * instance keeps its old arguments and b is ignored.
     */
    public static PhotosFragment getOrCreate(FragmentManager fm, Bundle b) {
        RequestBuilder rb = (RequestBuilder) b.getSerializable("NavigationIntent.key.requestBuilder");
        PhotosFragment f = (PhotosFragment) fm.findFragmentByTag(TAG(rb, b));
        if (f == null) {
            f = new PhotosFragment();
            f.setArguments(b);
        }
        return f;
    }

    public static Bundle makeList(Bundle b) {
        return makeList(b, null, null, 0L);
    }

    /**
     * Switches the bundle to list mode in place, then stores a tag recomputed after that switch,
     * so the tag starts with "list_". The cache is attached only when both a cached list and a
     * position are given. The position id then goes into the per-URL ListPositionTracker, and the
     * stripped cache and its timestamp ride along for adapter() to load through
     * bootstrapAdapterList. Returns the same bundle it was given.
     */
    public static Bundle makeList(Bundle b, ArrayList<Photo> localCache, Photo position, long localCacheTime) {
        b.putBoolean("NavIntent.key.compactView", false);
        b.putString("NavIntent.key.tag", TAG((RequestBuilder) b.get("NavigationIntent.key.requestBuilder"), b));
        if (localCache != null && position != null) {
            RequestBuilder rb = (RequestBuilder) b.getSerializable("NavigationIntent.key.requestBuilder");
            String url = rb.toUrl();
            ListPositionTracker tracker = ListPositionTracker.get(url);
            tracker.setCurrentId(position.id);

            b.putSerializable("NavIntent.key.localCache", strip_description(localCache));
            b.putLong("NavIntent.key.localCacheTime", localCacheTime);
        }
        return b;
    }

    /**
     * Mutates the photos in place. For each photo whose albums field is null, it clears entities
     * and blanks entityfiedDescription; photos that have albums are left untouched. A null list is
     * returned as null.
     */
    public static ArrayList<Photo> strip_description(ArrayList<Photo> photos) {
        if (photos != null) {
            for (Photo photo : photos) {
                if (photo.albums == null) {
                    photo.entities.clear();
                    photo.entityfiedDescription = "";
                }
            }
        }
        return photos;
    }

    /**
     * Read from the arguments in onCreate. A non-null albumId makes this an album fragment; a
     * non-null userId makes it a user fragment, unless the type is 30 (select photo).
     */
    private RequestBuilder rb;
    private String albumId;
    private String userId;

    /**
     * Created only in onCreate for album or user scope and null otherwise, which onResume checks
     * before fetching.
     */
    private ObjectStorageRequestExecutor osre;
    /**
     * Created lazily in setupActionBar for album fragments. Once non-null, it takes over title
     * handling, request parameters and spinner position from the superclass.
     */
    private AlbumSpinnerAdapter spinnerAdapter;
    /**
     * Added only when signed out on the recommended stream. onBecomeVisible removes it and sets it
     * back to null once an account exists.
     */
    private View tbsu_header;

    private ListAdapter adapter;
    /**
     * Set only when viewing another user's profile in onViewCreated, so updateEmptyString does
     * nothing in every other case.
     */
    private TextView emptyPhotos;

    /**
     * True while the header view is hidden, as set by onHeaderViewVisibilityChanged. In compact
     * mode, getTitle then shows the user or album name instead of the default title.
     */
    private boolean isTitleVisible = false;
    /**
     * The cached user and album are refreshed in onResume and on each storage update. Either may
     * stay null until storage holds the object, and getTitle then returns an empty string.
     */
    private User user;
    private Album album;

    /**
     * Run from onUpdate on each storage change. Album scope re-reads the album, hands it to the
     * spinner if one exists and otherwise asks for a title refresh. User scope re-reads the user,
     * from the account for the signed-in user or from UserStorage for anyone else, and refreshes
     * both the empty text and the title.
     */
    private UiRunnable updateRunnable = new UiRunnable(new Runnable() {

        @Override
        public void run() {
            if (isAlbumFragment()) {
                album = AlbumStorage.getInstance().get(albumId);
                if (spinnerAdapter != null) {
                    spinnerAdapter.setAlbum(album);
                } else {
                    notifyTitleChanged();
                }
            } else if (isUserFragment()) {
                if (App.isSelf(userId)) {
                    user = App.the().account().user;
                } else {
                    user = UserStorage.getInstance().get(userId);
                }
                updateEmptyString();
                notifyTitleChanged();
            }

        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; getOrCreate always sets them on a new instance.
        rb = (RequestBuilder) getArguments().get("NavigationIntent.key.requestBuilder");

        albumId = getArguments().getString("NavIntent.key.albumId");

        userId = getArguments().getString("NavIntent.key.userId");

        // Album scope wins when both ids are set, the same order used in onResume, onPause and the
        // update runnable. The executor fetches the single object with the current account and
        // stores it in the matching storage, which this fragment subscribes to in onResume.
        if (isAlbumFragment()) {
            osre = ObviTro.album(albumId)
                    .defaults()
                    .with(App.the().account())
                    .storeObject(Album.class)
                    .in(AlbumStorage.getInstance());
        } else if (isUserFragment()) {
            osre = ObviTro.user(userId)
                    .defaults()
                    .with(App.the().account())
                    .storeObject(User.class)
                    .in(UserStorage.getInstance());
        }

    }

    /**
     * Adds up to three kinds of header: the sign-up prompt, the find-friends prompt, and an album
     * or user header when in compact mode under a HeaderView.TabListener parent.
     */
    @Override
    protected void onCreateHeaderView() {

        // TBSU sign up header view
        if (isRecommendedPhotoStream() && !App.the().hasAccount()) {
            tbsu_header = LayoutInflater.from(getActivity()).inflate(R.layout.tbsu_header, null);
            tbsu_header.findViewById(R.id.photo_tbsu_sign_up).setOnClickListener(signUpClickListener);
            addHeaderView(tbsu_header);
        }

        if (App.the().hasAccount()) { // FIND FRIENDS
            // All four conditions must hold. A user with exactly 20 friends still sees the prompt;
            // one with 21 does not.
            if ((isFriendsPhotoStream() || isRecommendedPhotoStream()) &&
                    App.the().account().user.totalFriends <= 20 &&
                    !FindFriendsView.isDismissed() &&
                    !CameraFragment.shouldShowCoachMark()) {

                FindFriendsView view = (FindFriendsView) LayoutInflater.from(getActivity()).inflate(R.layout.view_find_friends_header, null);
                view.setListener(this);
                addHeaderView(view);
            }
        }

        // Compact mode defaults to true when the flag is absent, as it does everywhere in this
        // class.
        if (getArguments().getBoolean("NavIntent.key.compactView", true) &&
                getParentFragment() instanceof HeaderView.TabListener) {

            // The album and user headers are the inflated header views, added as plain list headers.
            HeaderView headerView = null;
            if (isAlbumFragment()) {
                AlbumHeaderView albumHeader = (AlbumHeaderView) LayoutInflater.from(getActivity()).inflate(R.layout.rv_view_album_header, null);
                albumHeader.setAlbumId(albumId);
                addHeaderView(albumHeader);
            } else if (isUserFragment()) {
                UserHeaderView userHeader = (UserHeaderView) LayoutInflater.from(getActivity()).inflate(R.layout.rv_view_user_header, null);
                userHeader.setUserId(userId);
                addHeaderView(userHeader);

                // stickyViewFrameLayout comes from the superclass. The loop walks every ancestor
                // fragment, not only the direct parent, and stops at the first
                // FantasticFourFragment.
                if (stickyViewFrameLayout != null) {
                    // no sticky header when nested in a FantasticFourFragment
                    Fragment parentFragment = getParentFragment();
                    while (parentFragment != null) {
                        if (parentFragment instanceof FantasticFourFragment) {
                            stickyViewFrameLayout.setStickyEnable(false);
                            break;
                        }

                        parentFragment = parentFragment.getParentFragment();
                    }
                }

            }
            if (headerView != null) {
                if (isTransparentActionBar()) {
                    headerView.setAlphaDrawable(getActionbarBackground());
                    headerView.setTransparentActionBar();
                }
                headerView.setSelected(0);
                headerView.setHeaderViewVisibilityListener(this);
                addHeaderView(headerView);
            }


        }



    }

    /**
     * Any FantasticFourFragment ancestor forces false. Otherwise it is true only for album or user
     * scope in compact mode whose direct parent is a HeaderView.TabListener, the same conditions
     * under which onCreateHeaderView adds the album or user header.
     */
    private boolean isTransparentActionBar() {
        Fragment parentFragment = getParentFragment();
        while (parentFragment != null) {
            if (parentFragment instanceof FantasticFourFragment) {
                return false;
            }

            parentFragment = parentFragment.getParentFragment();
        }

        return (isUserFragment() || isAlbumFragment()) && getArguments().getBoolean("NavIntent.key.compactView", true) && getParentFragment() instanceof HeaderView.TabListener;
    }

    private Drawable actionbarBackground;

    /**
     * Created once per fragment and then reused, so the action bar and the header receive the same
     * ColorDrawable object.
     */
    private Drawable getActionbarBackground() {
        if (actionbarBackground == null) {
            actionbarBackground = new ColorDrawable(getResources().getColor(R.color.ObviTro_Theme_Main_ActionBar_Background));
        }
        return actionbarBackground;
    }

    @Override
    protected void setupActionBar(ActionBar actionBar) {

        if (isTransparentActionBar()) {
            actionBar.setBackgroundDrawable(getActionbarBackground());
        }

        // Without a framework action bar (the support toolbar's activities) only the title is set.
        if (isAlbumFragment() && actionBar != null) {

            // Album scope replaces the title with list navigation. Home and up stay enabled, the
            // title and custom view are hidden, and the spinner adapter becomes the navigation
            // list, with this fragment receiving selections.
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setIcon(R.drawable.actionbar_icon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setTitle(null);
            actionBar.setSubtitle(null);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            if (spinnerAdapter == null) {
                spinnerAdapter = new AlbumSpinnerAdapter(getActivity());
            }

            // The spinner's selection is restored from the superclass position tracker before it
            // is attached. If the selection below is reported back, onNavigationItemSelected sees
            // the current position and does nothing.
            spinnerAdapter.setCurrentSelected(positionTracker.getSpinnerPosition());
            if (null != album)
                spinnerAdapter.setAlbum(album);

            // Single line in compact mode and multi-line in list mode at setup. After that,
            // onHeaderViewVisibilityChanged sets it from header visibility instead.
            spinnerAdapter.setSingleLine(getArguments().getBoolean("NavIntent.key.compactView", true));

            actionBar.setListNavigationCallbacks(spinnerAdapter, this);
            actionBar.setSelectedNavigationItem(spinnerAdapter.getCurrentSelected());
            actionBar.setCustomView(null);
            actionBar.setDisplayShowCustomEnabled(false);
        } else {
            // Non-album fragments, and album fragments with a null action bar, get the superclass
            // setup.
            super.setupActionBar(actionBar);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Picks an empty view by stream type; types other than 3, 14 and 8 get none from here.
        // setNotEmptyUnlessExhausted is turned on in each branch except the recommended stream
        // under type 3.
        switch (getArguments().getInt("NavIntent.key.type")) {
            case 3:
                addEmptyView(NoFriendsEmptyView.build(getActivity()));
                adapter().setNotEmptyUnlessExhausted(!isRecommendedPhotoStream());
                break;
            case 14:
                addEmptyView(new SadSeverin(getActivity()).says(R.string.favorite_photos_no_photos_header));
                adapter().setNotEmptyUnlessExhausted(true);
                break;
            case 8:
                // Shadows the field with the argument value, and a missing or empty id adds no
                // empty view. Your own profile gets fixed text. Another user's profile gets text
                // naming them through updateEmptyString, which leaves it blank until that user has
                // loaded.
                String userId = getArguments().getString("NavIntent.key.userId");
                if (!TextUtils.isEmpty(userId)) {
                    adapter().setNotEmptyUnlessExhausted(true);
                    View empty = LayoutInflater.from(getActivity()).inflate(R.layout.empty_text, null);

                    if (App.isSelf(userId)) {
                        ((TextView) empty.findViewById(R.id.text)).setText(R.string.empty_own_photos);
                    } else {
                        emptyPhotos = ((TextView) empty.findViewById(R.id.text));
                        updateEmptyString();
                    }

                    addEmptyView(empty);
                }
                break;

        }
    }

    @Override
    protected int getTitleId() {
        // Types without a fixed label defer to the superclass. getTitle overrides the result for
        // album and user scope whenever the name should show.
        switch (getArguments().getInt("NavIntent.key.type")) {
            case 12:
                return R.string.label_around_me;
            case 3:
                return R.string.label_friends_feed;
            case 11:
                return R.string.label_popular;
            case 14:
                return R.string.favorite_photos_title;
            case 30:
                return R.string.label_select_cover_photo;
            default:
                return super.getTitleId();
        }
    }

    @Override
    protected String getTitle() {
        String title;

        if (isUserFragment() && (isTitleVisible || !getArguments().getBoolean("NavIntent.key.compactView", true))) {
            title = user == null ? "" : user.fullname;
        } else if (isAlbumFragment() && (isTitleVisible || !getArguments().getBoolean("NavIntent.key.compactView", true))) {
            title = album == null ? "" : album.name;
        } else {
            title = super.getTitle();
        }

        return title;
    }

    @Override
    public String requestTag() {
        return rb.toUrl();
    }

    @Override
    protected int getFlags() {
        int flags = super.getFlags();
        if (isSelectPhoto()) {
            flags |= 0x10;
            flags |= 0x80;
            flags |= 0x20;
        }
        return flags;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public ListAdapter adapter() {
        if (adapter == null) {
            if (getArguments().getBoolean("NavIntent.key.compactView", true)) {
                adapter = new GridAdapter(
                        App.the().getScreenWidth(),
                        getActivity())
                        .setListener(this);
            } else {
                // the recommended photos adapter re-checks the stream type on every change
                adapter = isRecommendedPhotoStream() ? new PhotoAdapter() {
                    @Override
                    public void notifyDataSetChanged() {
                        // Updates the recommended mode before the superclass refresh, so rows are
                        // rebound with the current setting.
                        enableRecommendedPhotoStream(PhotosFragment.this.isRecommendedPhotoStream());
                        super.notifyDataSetChanged();
                    }
                }.setListener(this).enableRecommendedPhotoStream(true)

                        : new PhotoAdapter()
                        .setListener(this);
            }
            if (getArguments().containsKey("NavIntent.key.localCache")) {
                // Raw cast: makeList stored this value as an ArrayList of Photo, and it is handed
                // over together with PhotoStorage.
                adapter.bootstrapAdapterList((ArrayList) getArguments().getSerializable("NavIntent.key.localCache"), PhotoStorage.getInstance());
            }


        }
        return adapter;
    }

    @Override
    public Storage getStorageInstance() {
        return PhotoStorage.getInstance();
    }

    @Override
    public RequestBuilder getRequestBuilder() {
        return rb;
    }

    @Override
    public String getPageName() {
        StringBuilder sb = new StringBuilder();
        int type = getArguments().getInt("NavIntent.key.type");
        int track = getArguments().getInt("NavigationIntent.key.track", 0);
        switch (type) {
            case 11:
                sb.append("popular");
                break;
            case 3:
                sb.append("friends");
                break;
            case 8:
                switch (track) {
                    case 2:
                        if (App.isSelf(getArguments().getString("NavIntent.key.userId"))) {
                            sb.append("own_profile");
                        } else {
                            sb.append("profile");
                        }
                        break;
                    default:
                        if (getArguments().containsKey("NavIntent.key.albumId")) {
                            sb.append("album_");
                            String albumType = getArguments().getString("NavIntent.key.albumType");
                            if (albumType == null) {
                                sb.append("unknown");
                            } else {
                                sb.append(albumType);
                            }
                        }
                        break;
                }
                break;
            case 12:
                sb.append("nearby");
                break;
            case 14:
                sb.append("own_profile_liked_photos");
                break;
            case 30:
                return "select cover photo";
            case 27:
                sb.append("mission details");
                break;
        }
        if (sb.length() > 0) {
            if (getArguments().getBoolean("NavIntent.key.compactView", true)) {
                sb.append("_grid");
            } else {
                sb.append("_list");
            }
        } else {
            Track.debug("PhotosFragment fail to build page name for URL " + rb.toUrl());
        }

        return sb.toString();
    }

    @Override
    public void onUserClicked(View v, Photo photo, User user) {
        if (App.isSelf(user)) {
            Track.event("access own profile");
        } else {
            Track.event("access user profile");
        }
        setPhotoPosition(photo);
        getNavigation().navigateTo(NavigationIntent.getUserProfile(user));
    }

    @Override
    public void onPhotoClicked(View v, Photo photo, String url, PointF lastTouch) {
        Track.event("photo open");
        if (getActivity() == null) {
            return;
        }

        setPhotoPosition(photo);
        Intent i = FullscreenActivity.launchIntent(getActivity(), url, photo);

        PointF location = new PointF();
        int[] maxLocation = new int[4];
        listView().getLocationInWindow(maxLocation);
        location.y = maxLocation[1] + location.y;
        location.y = location.y + ((View) v.getParent()).getTop();

        FullscreenActivity.startFromView(v, i, lastTouch, location);
    }

    @Override
    public void onPhotoDoubleTap(View v, Photo photo) {
        // Every tap handler here passes the same "click" key and 333 ms window to Debounce.d, and
        // proceeds only when it returns false. A double tap only ever likes, is tracked as gesture
        // 3, and skips the account check that onLikeClicked makes.
        if (!Debounce.d("click", 333L) && !photo.liked) {
            new Track.Event("like")
                    .gesture(3)
                    .position(adapter().getPosition(photo.id))
                    .send();
            new EE_LikePhotoTask(photo.id, true, albumId).start(getActivity());
        }
    }

    @Override
    public void onLikeClicked(View v, Photo photo) {
        // Signed-out users are sent to sign-up tagged "like". Otherwise it toggles: both the event
        // name and the task's target state come from photo.liked as it is before the task runs.
        if (!Debounce.d("click", 333L)) {
            if (!hasAccount()) {
                LoginSignUpActivity.openSignUp(getActivity(), "like");
            } else {
                new Track.Event(photo.liked ? "unlike" : "like")
                        .gesture(1)
                        .position(adapter().getPosition(photo.id))
                        .send();
                new EE_LikePhotoTask(photo.id, !photo.liked, albumId).start(getActivity());
            }
        }
    }

    @Override
    public void onLikersListClicked(View v, Photo photo) {
        // Opens the likers side of the interactions (comments false) without requiring an account.
        if (!Debounce.d("click", 333L)) {
            Track.event("likers");
            gotoInteractions(photo, false, false);
        }
    }

    @Override
    public void onCommentButtonClicked(View v, Photo photo) {
        // Requires an account and opens the comments with input focus. onCommentsListClicked opens
        // the same view without focus and without the account check.
        if (!Debounce.d("click", 333L)) {
            if (!hasAccount()) {
                LoginSignUpActivity.openSignUp(getActivity(), "comment");
            } else {
                Track.event("comment");
                gotoInteractions(photo, true, true);
            }
        }
    }

    @Override
    public void onCommentsListClicked(View v, Photo photo) {
        if (!Debounce.d("click", 333L)) {
            Track.event("comment");
            gotoInteractions(photo, true, false);
        }
    }

    private void gotoInteractions(Photo photo, boolean comments, boolean focusComments) {
        getNavigation().navigateTo(NavigationIntent.getInteractions(photo, photo.id, null, comments, focusComments));
    }

    @Override
    public void onBubbleClicked(View v, Photo photo, Linkify.Entity entity) {
        // The navigation target comes from NavigationIntent.handleBubbleEntity for the tapped
        // description entity.
        if (!Debounce.d("click", 333L)) {
            setPhotoPosition(photo);
            getNavigation().navigateTo(NavigationIntent.handleBubbleEntity(entity, getActivity()));
        }
    }

    @Override
    public void onMenuClicked(View v, Photo photo) {
        // Passes this fragment's albumId, which is null outside album scope, and whether the
        // adapter still holds bootstrapped local-cache data.
        PhotoOptions.show(v, photo, albumId, adapter().isInBootstrapMode());
    }

    @Override
    public void onOpenEditTap(View v, Photo photo, OpenEdit openEdit) {
        // The hosting activity must be a BaseActivity, or the cast throws.
        OpenEditDialogFragment.show(v, (BaseActivity) getActivity(), openEdit, photo.id);
    }

    @Override
    public void onTBSUFollowTap(View v, final Photo photo) {
        TBSU.follow(getActivity(), photo);
    }

    /* GridAdapter.PhotoClickListener */
    @Override
    public void onPhotoGridClick(View v, Photo p) {
        if (Debounce.d("click", 333L)) {
            return;
        }

        Track.event("photo thumbnail");

        if (isSelectPhoto()) {
            setPhotoPosition((Photo) adapter().getItem(0));

            Bundle b = new Bundle();
            b.putSerializable("NavIntent.key.photo", p);
            getNavigation().navigateTo(b);
        } else {
            setPhotoPosition(p);

            Bundle b = new Bundle(getArguments());
            if (new DeviceInfo(v.getResources()).isTablet()) {
                b = SlideShowFragment.makeSlideShow(b);
            } else if (hasFlag(512)) {
                b.putBoolean("NavIntent.key.compactView", false);
                // The copied bundle must already hold a tag; the "grid_" prefix becomes "list_",
                // the prefix TAG gives for list mode.
                b.putString("NavIntent.key.tag", b.getString("NavIntent.key.tag").replace("grid_", "list_"));
            } else {
                // Called without a cache, makeList only switches to list mode and recomputes the
                // tag.
                b = makeList(b);
            }
            getNavigation().navigateTo(b);
        }
    }

    /**
     * A null photo is ignored; positionTracker comes from the superclass.
     */
    private void setPhotoPosition(Photo p) {
        if (p != null) {
            positionTracker.setCurrentId(p.id);
        }
    }

    @Override
    public void onPhotoGridDoubleTap(View v, Photo photo) {
        if (!Debounce.d("click", 333L)
                && !isSelectPhoto()) {

            int[] vLocation = new int[2];
            int[] ptrLocation = new int[2];
            v.getLocationInWindow(vLocation);
            pullToRefreshLayout.getLocationInWindow(ptrLocation);

            pullToRefreshLayout.popDrawable(getResources().getDrawable(R.drawable.photoview_bigheart),
                    vLocation[0] - ptrLocation[0] + v.getWidth() / 2,
                    vLocation[1] - ptrLocation[1] + v.getHeight() / 2);

            if (!photo.liked) {
                new Track.Event("like")
                        .gesture(3)
                        .position(adapter().getPosition(photo.id))
                        .send();
                new EE_LikePhotoTask(photo.id, true, albumId).start(getActivity());
            }
        }
    }
    /* !GridAdapter.PhotoClickListener */

    private boolean isSelectPhoto() {
        return getArguments().getInt("NavIntent.key.type") == 30;
    }

    private boolean isAlbumFragment() {
        // Unlike isUserFragment, this does not exclude select-photo mode.
        return albumId != null;
    }

    private boolean isUserFragment() {
        return userId != null && !isSelectPhoto();
    }

    /**
     * Called from onViewCreated and from the storage update. Any exception from getString or
     * setText leaves the text as it was.
     */
    private void updateEmptyString() {
        if (emptyPhotos != null) {
            try {
                if (user != null) {
                    emptyPhotos.setText(getString(R.string.empty_user_photos, user.fullname));
                } else {
                    emptyPhotos.setText("");
                }
            } catch (Exception e) {

            }
        }
    }

    /* Spinner callbacks */
    @Override
    protected boolean isActionBarFragment() {
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        if (itemPosition != spinnerAdapter.getCurrentSelected()) {
            spinnerAdapter.setCurrentSelected(itemPosition);
            spinnerAdapter.setSingleLine(getArguments().getBoolean("NavIntent.key.compactView", true));
            notifyRequestManagerPositionChanged();
            new Track.Event("album filter")
                    .param("filter", spinnerAdapter.getItem(itemPosition))
                    .send();
        }

        return false;
    }

    @Override
    protected String setRequestParameters(RequestBuilder copy, int position) {
        return spinnerAdapter != null
                ? AlbumSpinnerAdapter.setRequestParameters(copy, position)
                : super.setRequestParameters(copy, position);
    }

    @Override
    protected int getSpinnerPosition() {
        return spinnerAdapter != null ? spinnerAdapter.getCurrentSelected() : super.getSpinnerPosition();
    }
    /* Spinner callbacks */

    // Lifecycle and UI management

    @Override
    public void onResume() {
        setTransactionListener(NSFW.transactionListener());
        if (isAlbumFragment()) {
            album = AlbumStorage.getInstance().get(albumId);
            if (spinnerAdapter != null && null != album) {
                spinnerAdapter.setAlbum(album);
            }
            AlbumStorage.getInstance().subscribe(albumId, this);
        } else if (isUserFragment()) {
            if (App.isSelf(userId)) {
                user = App.the().account().user;
            } else {
                user = UserStorage.getInstance().get(userId);
            }
            UserStorage.getInstance().subscribe(userId, this);
        }
        if (osre != null) {
            osre.fetch(null).enqueue(App.queue);
        }
        super.onResume();
    }

    @Override
    protected void onRequestManagerCreated(RequestManager rm) {
        // Only type 3, the friends feed in getTitleId, gets a fixed request manager name.
        if (getArguments().getInt("NavIntent.key.type") == 3) {
            rm.forceName("FRIENDS");
        }
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();

        SharedPreferences pref = App.the().getSharedPreferences("obvitroPrefs", Context.MODE_PRIVATE);

        // KEY_FIRST_RUN is cleared on the first visible friends feed with an account, so this
        // block runs at most once. It reads "obvitroPrefs", not PREF.
        if (hasAccount() && pref.getBoolean(KEY_FIRST_RUN, true) && getArguments().getInt("NavIntent.key.type") == 3) {
            pref.edit().putBoolean(KEY_FIRST_RUN, false).apply();

            // A stored count above zero shows a long toast with that number. The key is then
            // removed either way, so a stored 0 is dropped silently.
            if (pref.contains("com.cybetor.obvitro.key.addedFromFacebook")) {
                int val = pref.getInt("com.cybetor.obvitro.key.addedFromFacebook", 0);
                if (val > 0) {
                    Toast.makeText(getActivity(), getString(R.string.facebook_auto_follow_warning, val), Toast.LENGTH_LONG).show();
                }
                pref.edit().remove("com.cybetor.obvitro.key.addedFromFacebook").apply();
            }
        }

        // Once signed in, the sign-up header comes off the list the next time this fragment
        // becomes visible. listView() must be a ListView for the cast to succeed.
        if (hasAccount() && tbsu_header != null) {
            ((ListView) listView()).removeHeaderView(tbsu_header);
            tbsu_header = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isAlbumFragment()) {
            AlbumStorage.getInstance().unsubscribe(albumId, this);
        } else if (isUserFragment()) {
            UserStorage.getInstance().unsubscribe(userId, this);
        }
    }

    @Override
    public void onUpdate(Storage.Subscription.Action action) {
        updateRunnable.run();
    }

    @Override
    public Album getAlbum() {
        return album;
    }

    @Override
    public void onHeaderViewVisibilityChanged(boolean visible) {
        isTitleVisible = !visible;
        if (isAlbumFragment()) {
            if (spinnerAdapter != null) {
                spinnerAdapter.setSingleLine(!isTitleVisible);
            } else {
                notifyTitleChanged();
            }
        } else if (isUserFragment()) {
            notifyTitleChanged();
        }
    }

    private boolean isRecommendedPhotoStream() {
        // Both stream checks compare rb.path literally and are false before onCreate sets rb.
        return rb != null && "/v2/users/recommended/photos".equals(rb.path);
    }

    private boolean isFriendsPhotoStream() {
        return rb != null && "/v2/users/me/friendsPhotos".equals(rb.path);
    }

    /**
     * Attached to the sign-up header button; it opens sign-up tagged "access signup".
     */
    final View.OnClickListener signUpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LoginSignUpActivity.openSignUp(getActivity(), "access signup");
        }
    };
}
