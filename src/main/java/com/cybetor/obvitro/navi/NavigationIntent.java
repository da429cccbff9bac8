/*
 * Builds the navigation bundles that describe each screen. Each public getter goes through
 * screen(), which stores the type number, the fragment's simple class name and an optional request
 * builder, then appends decorator classes resolved by name. holders() then stores the view holder
 * classes. The shared helpers photos(), userRows() and user() give the grid, row-list and profile
 * shapes. createTag names a bundle's fragment, and getFragment makes that fragment by reflection.
 * Names are resolved while the bundle is built: an unknown decorator is logged and skipped, and an
 * unknown holder is silently dropped.
 */
package com.cybetor.obvitro.navi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.Fragment;
import com.cybetor.obvitro.fragment.decorator.CommentsMoreDecorator;
import com.cybetor.obvitro.fragment.decorator.EmptyStateDecorator;
import com.cybetor.obvitro.fragment.decorator.FindFriendsDecorator;
import com.cybetor.obvitro.fragment.decorator.InstagramUpsellDecorator;
import com.cybetor.obvitro.fragment.decorator.SearchResultDecorator;
import com.obvitro.chips.Linkify;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.router.DecoratorsPlugin;
import com.obvitro.router.HolderPlugin;
import com.obvitro.router.Router;
import com.obvitro.router.RouterUtils;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Navigation bundles: each names its screen's type ("NavIntent.key.type", see the type numbers in
 * the decorators), the fragment that shows it, its decorators, its request and its view holders.
 * {@link #getFragment} turns such a bundle, or a router output, into the fragment.
 */
public class NavigationIntent {

    public interface Listener {
        boolean navigateTo(Bundle bundle);

        /**
         * The default ignores isTopLevel and forwards to the one-argument method, so an
         * implementer needs only navigateTo(Bundle).
         */
        default boolean navigateTo(Bundle bundle, boolean isTopLevel) {
            return navigateTo(bundle);
        }
    }

    /**
     * getFragment resolves the bundle's simple fragment name in this package.
     */
    public static final String FRAGMENT_PACKAGE = "com.cybetor.obvitro.fragment";

    /**
     * getMissions hands its screen missions.copy() rather than this shared static builder.
     */
    public static final RequestBuilder missions = ObviTro.path("/v2/missions");
    public static final RequestBuilder followFeed = ObviTro.path("/v2/users/me/feed");

    /** list screens: a photo list, its header and its title */
    private static final String[] PHOTOS = {"HeaderRecyclerDecorator", "RequestManagerDecorator", "ColumnsDecorator", "DefaultTitleDecorator", "TrackPageDecorator"};
    /**
     * LIST is PHOTOS without ColumnsDecorator and serves the row lists (missions, users).
     * Decorators are appended in array order.
     */
    private static final String[] LIST = {"HeaderRecyclerDecorator", "RequestManagerDecorator", "DefaultTitleDecorator", "TrackPageDecorator"};

    // ########################## HOME ##############################

    public static Bundle getFantasticFour() {
        // The home bundle comes from the router's route map rather than screen(); applyIfNecessary
        // may add to it before it is returned.
        Bundle b = Router.from(App.the()).outputFor("home");
        InstagramUpsellDecorator.applyIfNecessary(b);
        return b;
    }

    public static Bundle getFantasticFour(int position) {
        Bundle b = getFantasticFour();
        b.putInt("NavIntent.key.position", position);
        return b;
    }

    public static Bundle getCards() {
        // The fixed tag "cards" makes createTag return the same fragment tag whatever the
        // request's URL.
        Bundle b = screen(0, "RecyclerViewFragment", ObviTro.path("/v2/feed/batch"), "HeaderRecyclerDecorator", "SearchDiscoverDecorator", "CardSpaceDecorator", "TrackPageDecorator");
        b.putString("NavIntent.key.tag", "cards");
        return holders(b, "CardResolver", "CardGridUser", "CardGridAlbum", "CardMission", "CardLocation", "CardBlogPost");
    }

    public static Bundle getDiscoverFeed() {
        return screen(2, "DiscoverFragment", ObviTro.path("/v2/discover"));
    }

    public static Bundle getFriendsFeed() {
        return photos(3, ObviTro.path("/v2/users/me/friendsPhotos"));
    }

    public static Bundle getPopularFeed() {
        return photos(11, ObviTro.path("/v2/photos/popular"));
    }

    public static Bundle getNearbyLiveFeed(String lat, String lng) {
        // lat and lng go into the request unchanged, and photos() tags the screen "grid_" plus the
        // URL, so each distinct position gets its own fragment tag.
        return photos(12, ObviTro.path("/v2/photos/nearby").param("lat", lat).param("lng", lng));
    }

    public static Bundle getMissions() {
        return holders(screen(4, "RecyclerViewFragment", missions.copy(), LIST), "MissionInNewsHolder");
    }

    public static Bundle getMission(Mission mission) {
        // No tag is set, so createTag falls back to "27_" + the request URL + "_". The mission
        // object and its id are both stored, and GridDecorator.apply runs after the decorators are
        // appended.
        Bundle b = screen(27, "RecyclerViewFragment", ObviTro.path("/v2/missions/" + mission.id + "/photos"),
                "HeaderRecyclerDecorator", "MissionHeaderInstigator", "MissionDetailsDecorator", "TrackPageDecorator");
        b.putSerializable("NavIntent.key.mission", mission);
        b.putString("NavIntent.key.missionId", mission.id);
        com.cybetor.obvitro.fragment.decorator.GridDecorator.apply(b);
        return b;
    }

    /** NewsFragment; in a recycler (the home's news tab) each news is a NewsHolder row */
    public static Bundle getNews() {
        return holders(screen(5, "NewsFragment", ObviTro.news()), "NewsHolder$Resolver", "NewsHolder", "NewsHolder$MultiPhoto");
    }

    // ########################## PROFILES ##############################

    public static Bundle getOwnProfile() {
        // user(1, "me") requests /v2/users/me/photos and tags the screen "user_me"; the next line
        // then replaces that tag with "own_profile".
        Bundle b = user(1, "me");
        b.putString("NavIntent.key.tag", "own_profile");
        // the screen knows its user as the account's (App.isSelf), the request stays "me"
        if (App.the().hasAccount()) b.putString("NavIntent.key.userId", App.the().account().user.id);
        return b;
    }

    public static Bundle getUserProfile(User user) {
        // The User object rides along so the screen can show it before its own load.
        Bundle b = getUserProfile(user.id);
        b.putSerializable("NavIntent.key.user", user);
        return b;
    }

    public static Bundle getUserProfile(String userId) {
        return user(7, userId);
    }

    public static Bundle getUserPhotos(String userId) {
        Bundle b = photos(8, ObviTro.path("/v2/users/" + userId + "/photos"));
        b.putString("NavIntent.key.userId", userId);
        return b;
    }

    public static Bundle getLikedPhotos() {
        return getLikedPhotos("me");
    }

    public static Bundle getLikedPhotos(String userId) {
        Bundle b = photos(14, ObviTro.path("/v2/users/" + userId + "/likedPhotos"));
        b.putString("NavIntent.key.userId", userId);
        return b;
    }

    public static Bundle getFollowers(String userId) {
        // Following uses the user's "friends" endpoint; both lists keep userId in the bundle.
        return userRows(23, ObviTro.path("/v2/users/" + userId + "/followers"), userId);
    }

    public static Bundle getFollowing(String userId) {
        return userRows(24, ObviTro.path("/v2/users/" + userId + "/friends"), userId);
    }

    /** the users of a service (0 e-mail, with the facebook/twitter/invite header; 1 facebook; 2 twitter) */
    public static Bundle getFindFriends(int serviceType) {
        // No userId is passed, so the bundle has no userId key. FindFriendsDecorator is appended
        // after LIST, so it comes last in the decorator order.
        Bundle b = userRows(19, ObviTro.path("/v2/users/me/contacts").param("service", String.valueOf(serviceType))
                .declutter(new FindFriendsDecorator.ContactDeclutter()), null);
        b.putInt("NavIntent.key.serviceType", serviceType);
        return decorators(b, "FindFriendsDecorator");
    }

    /** the search screen: album and people tabs for the query, under the search field with the recent searches */
    public static Bundle getSearch(String query) {
        // There is no request builder, so the bundle has no requestBuilder key. The tag "search_"
        // + query gives each query its own fragment, e.g. "search_cats".
        Bundle b = screen(17, "StaticHeaderViewPagerFragment", null, "SearchResultDecorator", "SearchMenuDecorator", "TrackPageDecorator");
        b.putString("NavIntent.key.searchQuery", query);
        b.putString("NavIntent.key.tag", "search_" + query);
        return b;
    }

    public static Bundle getSearchUsers(String query) {
        // includeAlbums=0 plus the TYPE_USER declutter limit results to people. With no tag,
        // createTag gives "22_" + URL + "_".
        Bundle b = screen(22, "RecyclerViewFragment", ObviTro.path("/v2/search").param("q", query).param("includeAlbums", "0")
                .declutter(new SearchResultDecorator.Declutter(SearchResultDecorator.Declutter.TYPE_USER)), "NoCameraLayoutInstigator", "RequestManagerDecorator");
        b.putString("NavIntent.key.searchQuery", query);
        EmptyStateDecorator.OneSentenceText.apply(b, R.string.empty_search_user);
        return holders(b, "UserHolder");
    }

    // ########################## ALBUMS ##############################

    public static Bundle getAlbum(Album album) {
        Bundle b = getAlbum(album.id, album.type);
        b.putSerializable("NavIntent.key.album", album);
        return b;
    }

    public static Bundle getAlbum(String albumId, String albumType) {
        // The tag "album_" + albumId keeps one fragment per album whatever the album's type.
        Bundle b = screen(6, "RecyclerViewFragment", ObviTro.path("/v2/albums/" + albumId + "/photos"),
                "HeaderRecyclerDecorator", "UserAlbumHeaderInstigator", "RequestManagerDecorator", "ColumnsDecorator",
                "AlbumTitleDecorator", "AlbumMenuDecorator", "AlbumFollowMenuDecorator", "AppIndexAlbumDecorator", "TrackPageDecorator");
        b.putString("NavIntent.key.albumId", albumId);
        b.putString("NavIntent.key.albumType", albumType);
        b.putString("NavIntent.key.tag", "album_" + albumId);
        return holders(b, "CardPhoto");
    }

    public static Bundle getAlbumPhotos(Album album) {
        return getAlbumPhotos(album.id, album.type);
    }

    public static Bundle getAlbumPhotos(String albumId, String albumType) {
        return getAlbumPhotos(albumId, albumType, null, null);
    }

    public static Bundle getAlbumPhotos(String albumId, String albumType, String sort, String filter) {
        RequestBuilder rb = ObviTro.path("/v2/albums/" + albumId + "/photos");
        // sort and filter become request parameters only when non-null, so the three-argument
        // overload requests the bare album URL.
        if (sort != null) rb.param("sort", sort);
        if (filter != null) rb.param("filter", filter);
        Bundle b = photos(8, rb);
        // a ListFragment: AlbumFragment's photos page (the decorators wrap the bundle in a RecyclerViewFragment)
        b.putString(Router.KEY_FRAGMENT, "PhotosFragment");
        b.putString("NavIntent.key.albumId", albumId);
        b.putString("NavIntent.key.albumType", albumType);
        return b;
    }

    public static Bundle getAlbumContributors(String albumId) {
        Bundle b = userRows(16, ObviTro.path("/v2/albums/" + albumId + "/contributors"), null);
        b.putString("NavIntent.key.albumId", albumId);
        return b;
    }

    public static Bundle getFavoriteAlbums() {
        return screen(13, "AlbumListFragment", ObviTro.path("/v2/users/me/favoritedAlbums"));
    }

    public static Bundle getSearchAlbum(String query) {
        // The request excludes users (includeUsers=0) and is decluttered to albums. No tag is set,
        // so createTag derives one from type 18 and the URL.
        Bundle b = screen(18, "AlbumListFragment", ObviTro.path("/v2/search").param("q", query).param("includeUsers", "0")
                .declutter(new SearchResultDecorator.Declutter(SearchResultDecorator.Declutter.TYPE_ALBUM)));
        b.putString("NavIntent.key.searchQuery", query);
        b.putInt("NavigationIntent.key.track", 1);
        return b;
    }

    public static Bundle getAlbumInvitePeople(Album album, String source) {
        Bundle b = screen(25, "AlbumInvitePeople", ObviTro.path("/v2/users/me/friends"));
        b.putSerializable("NavIntent.key.album", album);
        b.putString("NavIntent.key.albumId", album.id);
        return b;
    }

    // ########################## PHOTOS ##############################

    public static Bundle getPhoto(Photo photo) {
        // There is no request; the screen starts from the Photo object, and the tag "photo_" + id
        // keeps one fragment per photo.
        Bundle b = screen(10, "SinglePhotoFragment", null);
        b.putSerializable("NavIntent.key.photo", photo);
        b.putString("NavIntent.key.photoId", photo.id);
        b.putString("NavIntent.key.tag", "photo_" + photo.id);
        return b;
    }

    /**
     * Type 20 shows the photos of the inner bundle in SlideShowDecorator's pager: its request's list
     * (SlideShowRequestManagerDecorator), its mission's (SlideShowMissionDecorator) or its one
     * photo (SlideShowSinglePhotoDecorator).
     */
    public static Bundle getSlideShow(Bundle inner) {
        // The keys are checked in order: request builder, then mission, then a single photo. A
        // getMission bundle has both a request builder and a mission, so it gets
        // SlideShowRequestManagerDecorator.
        return getSlideShow(inner, inner.containsKey("NavigationIntent.key.requestBuilder") ? "SlideShowRequestManagerDecorator"
                : inner.containsKey("NavIntent.key.mission") ? "SlideShowMissionDecorator" : "SlideShowSinglePhotoDecorator");
    }

    public static Bundle getSlideShow(Bundle inner, String content) {
        Bundle b = screen(20, "ViewPagerFragment", null, "SlideShowDecorator", content, "TrackPageDecorator");
        b.putBundle("NavigationIntent.key.navigationIntentBundle", inner);
        // The tag builds on the inner bundle's tag: a photo "p1" (inner tag "photo_p1") gives
        // "slideshow_photo_p1".
        b.putString("NavIntent.key.tag", "slideshow_" + createTag(inner));
        return b;
    }

    public static Bundle getPhotoFromNews(Photo photo) {
        // Unlike getPhoto this sets no tag. createTag then gives "10_" + "" (no request, no path)
        // + "_" + photoId, e.g. "10__p1".
        Bundle b = screen(10, "SinglePhotoFragment", null);
        b.putSerializable("NavIntent.key.photoFromNews", photo);
        b.putString("NavIntent.key.photoId", photo.id);
        return b;
    }

    /** likers and comments of a photo, the comments first when comments is true */
    public static Bundle getInteractions(Photo photo, String photoId, String replyTo, boolean comments, boolean showKeyboard) {
        // showKeyboard is added to whichever bundle is chosen, comments or likers.
        Bundle b = comments ? getComments(photo, photoId, replyTo) : getPhotoLikers(photo, photoId);
        b.putBoolean("NavIntent.key.showKeyboard", showKeyboard);
        return b;
    }

    public static Bundle getComments(Photo photo, String photoId, String replyTo) {
        // This shares type 10 with the photo screen but uses a RecyclerViewFragment with its own
        // comments request. A null photo is simply left out.
        Bundle b = screen(10, "RecyclerViewFragment", new CommentsMoreDecorator.CommentsRequestBuilder(photoId),
                "CommentsDecorator", "CommentsMoreDecorator", "HideKeyboardOnScrollDecorator", "RequestManagerDecorator", "DefaultTitleDecorator", "TrackPageDecorator");
        if (photo != null) b.putSerializable("NavIntent.key.photo", photo);
        b.putString("NavIntent.key.photoId", photoId);
        b.putString("NavIntent.key.replyTo", replyTo);
        b.putString("NavIntent.key.tag", "comments_" + photoId);
        return holders(b, "CommentHolder");
    }

    public static Bundle getPhotoLikers(Photo photo, String photoId) {
        Bundle b = userRows(21, ObviTro.path("/v2/photos/" + photoId + "/likers"), null);
        if (photo != null) b.putSerializable("NavIntent.key.photo", photo);
        b.putString("NavIntent.key.photoId", photoId);
        return b;
    }

    public static Bundle getSelectPhoto() {
        return photos(30, ObviTro.path("/v2/users/me/photos"));
    }

    public static Bundle getPhotoCredits() {
        return screen(28, "PhotoCredits", null);
    }

    /** a caption's link: a user's profile, an album search for a tag, else the link's own app (null) */
    public static Bundle handleBubbleEntity(Linkify.Entity entity, Activity activity) {
        // String.valueOf turns null data into the text "null" rather than throwing.
        String data = String.valueOf(entity.data);
        switch (entity.type) {
            case Linkify.TYPE_USER:
                return getUserProfile(data);
            case Linkify.TYPE_TAG:
                return getSearchAlbum(data);
            case Linkify.TYPE_EMAIL:
                // The e-mail and web-link branches start an outside activity themselves and return
                // null, so the caller has no in-app screen to open.
                activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + data)));
                return null;
            default:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.startsWith("http") ? data : "http://" + data)));
                return null;
        }
    }

    // ########################## FRAGMENT ##############################

    /** the fragment tag of the screen; the same screen gives the same tag */
    public static String createTag(Bundle b) {
        // An explicit tag wins. Otherwise the tag is type_URL-or-path_ followed by photoId and
        // userId, each empty when missing.
        String tag = b.getString("NavIntent.key.tag");
        if (tag != null) return tag;
        RequestBuilder rb = (RequestBuilder) b.getSerializable("NavigationIntent.key.requestBuilder");
        return b.getInt("NavIntent.key.type") + "_" + (rb != null ? rb.toUrl() : b.getString("NavIntent.key.path", ""))
                + "_" + b.getString("NavIntent.key.photoId", "") + b.getString("NavIntent.key.userId", "");
    }

    /**
     * The bundle's fragment ("NavIntent.key.fragment", a class of com.cybetor.obvitro.fragment,
     * made by its getOrCreate(FragmentManager, Bundle) when it has one); null when the bundle
     * names none.
     */
    public static Fragment getFragment(FragmentManager fm, Bundle b) {
        if (b == null) return null;
        // With no fragment name but a presenter key, the bundle falls back to "ScreenFragment";
        // with neither, name stays null and the method returns null.
        String name = b.getString(Router.KEY_FRAGMENT, b.containsKey(DecoratorsPlugin.KEY_PRESENTER) ? "ScreenFragment" : null);
        Class<?> clazz = name == null ? null : RouterUtils.classForName(FRAGMENT_PACKAGE, name);
        if (clazz == null) return null;
        try {
            try {
                // getMethod finds only public methods. The method is invoked with a null receiver,
                // so it must be static; an instance getOrCreate fails, and the outer catch logs it
                // and returns null.
                return (Fragment) clazz.getMethod("getOrCreate", FragmentManager.class, Bundle.class).invoke(null, fm, b);
            } catch (NoSuchMethodException e) {
                // Classes without getOrCreate are built with their no-arg constructor and take the
                // bundle itself as arguments.
                Fragment fragment = (Fragment) clazz.newInstance();
                fragment.setArguments(b);
                return fragment;
            }
        } catch (Exception e) {
            // Any failure lands here: an exception inside getOrCreate, a missing constructor, or a
            // class that is not a Fragment. It is logged and null is returned.
            Log.e("NavigationIntent", "getFragment " + name, e);
            return null;
        }
    }

    // ########################## BUILDING ##############################

    /** the decorators of the map's "user/me/photos" (type 1) and "user/:id" (type 7) */
    private static Bundle user(int type, String userId) {
        Bundle b = screen(type, "RecyclerViewFragment", ObviTro.path("/v2/users/" + userId + "/photos"),
                "HeaderRecyclerDecorator", "UserAlbumHeaderInstigator", "RequestManagerDecorator", "ColumnsDecorator");
        // Type 1 (own profile) gets the own-photos empty state; any other type gets follow,
        // blocked-user and app-index decorators. Both branches then end with TrackPageDecorator.
        if (type == 1) decorators(b, "EmptyStateDecorator$OwnProfilePhotos", "UserTitleDecorator", "UserMenuDecorator");
        else decorators(b, "UserTitleDecorator", "UserMenuDecorator", "UserFollowMenuDecorator", "BlockedUserDecorator", "AppIndexUserDecorator");
        decorators(b, "TrackPageDecorator");
        b.putString("NavIntent.key.userId", userId);
        b.putString("NavIntent.key.tag", "user_" + userId);
        return holders(b, "CardPhoto");
    }

    private static Bundle photos(int type, RequestBuilder rb) {
        Bundle b = screen(type, "RecyclerViewFragment", rb, PHOTOS);
        // The tag comes from the URL, so two grids with the same request share one fragment tag.
        b.putString("NavIntent.key.tag", "grid_" + rb.toUrl());
        return holders(b, "CardPhoto");
    }

    /** a list of users as rows (the profile's followers and following, a photo's likers, find friends) */
    private static Bundle userRows(int type, RequestBuilder rb, String userId) {
        Bundle b = screen(type, "RecyclerViewFragment", rb, LIST);
        // The userId key is written only when one is given; likers, contributors and find-friends
        // pass null.
        if (userId != null) b.putString("NavIntent.key.userId", userId);
        return holders(b, "UserHolder");
    }

    private static Bundle screen(int type, String fragment, RequestBuilder rb, String... decorators) {
        Bundle b = new Bundle();
        b.putInt("NavIntent.key.type", type);
        b.putString(Router.KEY_FRAGMENT, fragment);
        // The requestBuilder key exists only when rb is non-null; createTag and getSlideShow
        // branch on its presence.
        if (rb != null) b.putSerializable("NavigationIntent.key.requestBuilder", rb);
        return decorators(b, decorators);
    }

    private static Bundle decorators(Bundle b, String... names) {
        for (String name : names) {
            Class<?> decorator = RouterUtils.classForName(DecoratorsPlugin.PACKAGES, name);
            // Decorators are appended in argument order; a name not found in
            // DecoratorsPlugin.PACKAGES is logged and skipped.
            if (decorator != null) DecoratorsPlugin.append(b, decorator);
            else Log.w("NavigationIntent", "no decorator " + name);
        }
        return b;
    }

    private static Bundle holders(Bundle b, String... names) {
        // Each call builds a new list, and putSerializable replaces any earlier one under the same
        // key, so a second holders() call on a bundle overwrites rather than adds.
        ArrayList<Serializable> holders = new ArrayList<>();
        for (String name : names) {
            Class<?> holder = RouterUtils.classForName(HolderPlugin.HOLDERS_PACKAGE, name);
            if (holder != null) holders.add(holder);
        }
        b.putSerializable("NavigationIntent.key.viewHolder", holders);
        return b;
    }
}
