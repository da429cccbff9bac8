/*
 * Shows a paged list of users (or a grid on tablets and in slide-show mode), configured entirely
 * from the fragment arguments. onCreate reads the request builder, track, album and user ids from
 * the arguments. The header, empty view, action bar, title and analytics page name are then chosen
 * from those values and from the "NavIntent.key.type" argument. The header reports its visibility
 * back through onHeaderViewVisibilityChanged, and getTitle reads the flag that callback sets. Row
 * clicks either navigate to a profile or start a delayed follow toggle.
 */
package com.cybetor.obvitro.fragment;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.LoginSignUpActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.UserAdapter;
import com.cybetor.obvitro.callback.UserHeaderHandler;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.AlbumStorage;
import com.cybetor.obvitro.storage.UserStorage;
import com.cybetor.obvitro.tasks.EE_FollowTask;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.AlbumHeaderView;
import com.cybetor.obvitro.widgets.HeaderGridView;
import com.cybetor.obvitro.widgets.HeaderView;
import com.cybetor.obvitro.widgets.NoFriendsEmptyView;
import com.cybetor.obvitro.widgets.SadSeverin;
import com.cybetor.obvitro.widgets.UserHeaderView;
import com.cybetor.obvitro.widgets.UserView;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.ListAdapter;

import java.util.ArrayList;

public class UserListFragment extends ListFragment implements UserView.UserClickListener, HeaderView.HeaderViewVisibilityListener {

    /**
     * Reuses a fragment already registered under the tag built from the request builder's URL, so
     * the same request maps to one instance; when one is found, the passed args are not applied to
     * it.
     */
    public static UserListFragment getOrCreate(FragmentManager fm, Bundle args) {
        RequestBuilder rb = (RequestBuilder) args.getSerializable("NavigationIntent.key.requestBuilder");

        UserListFragment instance = (UserListFragment) fm.findFragmentByTag(TAG(rb));
        if (instance == null) {
            instance = new UserListFragment();
            instance.setArguments(args);
        }
        return instance;
    }


    /**
     * Same value as requestTag(), so the fragment tag and the request tag always match for one
     * request builder.
     */
    public static String TAG(RequestBuilder rb) {
        return rb.toUrl();
    }


    private RequestBuilder rb;
    private boolean isSlideShow;
    private String albumId;
    private String userId;
    /**
     * Selects the header, transparent action bar and page name; values 3, 4 and 5 get a header.
     */
    private int track;
    private UserAdapter adapter;

    @Override
    protected int layoutId() {
        // Tablets get the grid layout, which slide-show mode relies on when it casts listView() to
        // HeaderGridView.
        boolean isTablet = new DeviceInfo(getResources()).isTablet();
        return isTablet ? R.layout.grid_frag : super.layoutId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rb = (RequestBuilder) getArguments().getSerializable("NavigationIntent.key.requestBuilder");
        isSlideShow = getArguments().getBoolean("SlideShowFragment.key.slideShowMode", false);
        albumId = getArguments().getString("NavIntent.key.albumId");
        userId = getArguments().getString("NavIntent.key.userId");
        track = getArguments().getInt("NavigationIntent.key.track");
    }

    @Override
    protected void onCreateHeaderView() {
        HeaderView headerView = null;
        // Stays -1 for tracks without a header, and in that case no header is added below.
        int selectedTab = -1;
        switch (track) {
            case 3:
                headerView = new AlbumHeaderView(getActivity());
                ((AlbumHeaderView) headerView).setDataId(albumId);
                selectedTab = 1;
                break;

            // Track 5 presets tab 1 before falling into the shared user-header code, so the -1
            // check there keeps it; track 4 arrives with -1 and gets tab 2.
            case 5:
                selectedTab = 1;
                // falls through to the shared user header setup
            case 4:
                if (selectedTab == -1) {
                    selectedTab = 2;
                }
                headerView = new UserHeaderView(getActivity());
                ((UserHeaderView) headerView).setDataId(userId);
                ((UserHeaderView) headerView).setListener(new UserHeaderHandler(getActivity(), getNavigation()));
                break;
        }

        // When any ancestor fragment is a FantasticFourFragment, sticky behaviour is switched off;
        // the loop walks the whole parent chain, not just the direct parent.
        if (stickyViewFrameLayout != null) {
            Fragment parent = getParentFragment();
            while (parent != null) {
                if (parent instanceof FantasticFourFragment) {
                    stickyViewFrameLayout.setStickyEnable(false);
                    break;
                }
                parent = parent.getParentFragment();
            }
        }

        if (headerView != null) {
            // Giving the header the same drawable instance as the action bar lets them share one
            // background.
            if (isTransparentActionBar()) {
                headerView.setAlphaDrawable(getActionbarBackground());
                headerView.setTransparentActionBar();
            }

            headerView.setSelected(selectedTab);
            // This fragment becomes the listener, so header visibility changes drive
            // isTitleVisible and the title.
            headerView.setHeaderViewVisibilityListener(this);
            addHeaderView(headerView);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The divider applies only to a ListView; the tablet grid layout keeps its own look.
        if (listView() instanceof ListView) {
            ListView listView = (ListView) listView();
            listView.setDivider(new ColorDrawable(getResources().getColor(R.color.black)));
            listView.setDividerHeight(1);
        }

        // May be null when the user is not cached yet; the empty-view branches below check for
        // this before using fullname.
        User user = UserStorage.getInstance().get(userId);
        switch (getArguments().getInt("NavIntent.key.type")) {
            case 22:
                addEmptyView(new SadSeverin(getActivity()).says(R.string.empty_search_user));
                adapter().setNotEmptyUnlessExhausted(true);
                break;

            case 23:
                // For the signed-in user a fixed message is used; for someone else the message
                // includes their name, and with no cached name no empty view is added.
                if (App.isSelf(userId)) {
                    addEmptyView(new SadSeverin(getActivity()).says(R.string.empty_profile_current_user_no_follower));

                } else if (user != null && !TextUtils.isEmpty(user.fullname)) {
                    addEmptyView(new SadSeverin(getActivity()).says(user.fullname + " " + getString(R.string.empty_profile_no_follower)));
                }
                adapter().setNotEmptyUnlessExhausted(true);
                break;

            case 24:
                if (App.isSelf(userId)) {
                    addEmptyView(NoFriendsEmptyView.build(getActivity()));

                } else if (user != null && !TextUtils.isEmpty(user.fullname)) {
                    addEmptyView(new SadSeverin(getActivity()).says(user.fullname + " " + getString(R.string.empty_profile_no_friends)));
                }
                adapter().setNotEmptyUnlessExhausted(true);
                break;
        }

        // Column count depends on density and orientation: below xhigh density it is 2 in portrait
        // and 3 in landscape, otherwise 3 and 4.
        if (isSlideShow) {
            DeviceInfo di = new DeviceInfo(getResources());
            if (getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XHIGH) {
                ((HeaderGridView) listView()).setNumColumns(di.isLandscape() ? 3 : 2);
            } else {
                ((HeaderGridView) listView()).setNumColumns(di.isLandscape() ? 4 : 3);
            }
        }
    }

    @Override
    public String requestTag() {
        return rb.toUrl();
    }

    @Override
    protected int getFlags() {
        // Type 22 adds bit 4 to the inherited flags; every other type keeps them unchanged.
        boolean goToTop = getArguments().getInt("NavIntent.key.type") == 22;
        return goToTop ? super.getFlags() | 4 : super.getFlags();
    }

    /**
     * Created lazily by getActionbarBackground and shared by the action bar and the header.
     */
    private Drawable actionbarBackground;

    @Override
    protected void setupActionBar(ActionBar ab) {
        super.setupActionBar(ab);

        if (isTransparentActionBar()) {
            ab.setBackgroundDrawable(getActionbarBackground());
        }
    }

    private boolean isTransparentActionBar() {
        // Inside a FantasticFourFragment the action bar is never transparent, whatever the track.
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent instanceof FantasticFourFragment) {
                return false;
            }
            parent = parent.getParentFragment();
        }

        return track == 3 ||
               track == 4 ||
               track == 5;
    }

    private Drawable getActionbarBackground() {
        // Only one ColorDrawable is ever built, so the action bar and the header always hold the
        // same instance.
        if (actionbarBackground == null) {
            actionbarBackground = new ColorDrawable(getResources().getColor(R.color.ObviTro_Theme_Main_ActionBar_Background));
        }

        return actionbarBackground;
    }

    @Override
    protected boolean isActionBarFragment() {
        return true;
    }

    @Override
    public ListAdapter adapter() {
        // Built on first use and seeded from the cached list in the arguments plus UserStorage;
        // getLikersTitle reads the field directly, so it sees null until this has run.
        if (adapter == null) {
            adapter = (UserAdapter) new UserAdapter()
                    .setListener(this)
                    .setIsSlideShow(isSlideShow)
                    .bootstrapAdapterList((ArrayList) getArguments().getSerializable("NavIntent.key.localCache"), UserStorage.getInstance());
        }
        return adapter;
    }

    @Override
    public Storage getStorageInstance() {
        return UserStorage.getInstance();
    }

    @Override
    public RequestBuilder getRequestBuilder() {
        return rb;
    }

    @Override
    public String getPageName() {
        // Stays empty when no branch matches, after a debug track call that includes the request
        // URL.
        String pageName = "";

        int type = getArguments().getInt("NavIntent.key.type");
        if (type == 21) {
            pageName = "likers";

        } else if (type == 19) {
            int serviceID = getArguments().getInt("NavIntent.key.serviceType");
            // A non-zero service type is appended to the name, so "find_friends" is only used for
            // 0.
            pageName = serviceID != 0 ? "find_friends_"+ ObvitroApiV2.socialTypeToString(serviceID) : "find_friends";

        } else {
            switch (track) {
                case 1: pageName = "search_user"; break;
                case 4: pageName = App.isSelf(userId) ? "own_profile_following" : "profile_following"; break;
                case 5: pageName = App.isSelf(userId) ? "own_profile_followers" : "profile_followers"; break;
                case 3: pageName = "contributors"; break;
                default: Track.debug("UserList fail to build page name for URL "+rb.toUrl()); break;
            }
        }
        return pageName;
    }

    @Override
    public void onUserClick(View v, User data) {
        // Exactly one analytics event is sent per click: the own-profile event, the search-result
        // event with the row position, or the generic profile event as fallback.
        boolean trackBeenSent = false;
        if (App.isSelf(data)) {
            Track.event("access own profile");
            trackBeenSent = true;

        } else if (getArguments().containsKey("NavigationIntent.key.track")) {
            switch (getArguments().getInt("NavigationIntent.key.track")) {
                case 1:
                    new Track.Event("search result").position(adapter().getPosition(data.id)).send();
                    trackBeenSent = true; break;
            }
        }
        if (!trackBeenSent) Track.event("access user profile");

        getNavigation().navigateTo(NavigationIntent.getUserProfile(data));
    }

    @Override
    public void onFollowClick(View v, final User data) {
        if (!hasAccount()) {
            LoginSignUpActivity.openSignUp(getActivity(), "follow");

        } else {
            // The event and the task both use the inverted current state, so an already-followed
            // user is unfollowed.
            Track.event(!data.following ? "follow" : "unfollow");
            // The task is started 300 ms later on the list view's message queue, not inline.
            listView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new EE_FollowTask(data.id, !data.following).start(getActivity());
                }
            }, 300L);
        }
    }

    @Override
    protected String getTitle() {
        if (getArguments().getInt("NavIntent.key.type") == 21) {
            return getLikersTitle();

        } else {
            // Album or user names are shown only once the header reports itself hidden; otherwise
            // the inherited title is used.
            if (albumId != null && isTitleVisible) {
                Album album = AlbumStorage.getInstance().get(albumId);
                if (album != null) {
                    return album.name;
                }

            } else if (userId != null && isTitleVisible) {
                User user = null;
                // The signed-in user's own account is used instead of UserStorage.
                if (App.isSelf(userId)) {
                    user = App.the().account().user;

                } else {
                    user = UserStorage.getInstance().get(userId);
                }
                if (user != null) {
                    return user.fullname;
                }
            }
        }

        return super.getTitle();
    }

    private String getLikersTitle() {
        int likesCount = 0;
        Photo photo = (Photo) getArguments().getSerializable("NavIntent.key.photo");
        // The photo's total only counts when its likers list is non-null; the adapter count wins
        // when larger, e.g. totalLikes 12 with 15 loaded rows gives 15.
        if (photo != null && photo.likers != null) {
            likesCount = (int) photo.totalLikes;
        }
        if (adapter != null) {
            likesCount = Math.max(likesCount, adapter.getCount());
        }
        return getResources().getQuantityString(R.plurals.likesNumber, likesCount, likesCount);
    }

    private boolean isTitleVisible = false;

    @Override
    public void onHeaderViewVisibilityChanged(boolean isVisible) {
        // The title is shown while the header is hidden, and hidden while the header is visible.
        isTitleVisible = !isVisible;
        notifyTitleChanged();
    }
}
