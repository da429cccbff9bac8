/*
 * Builds one analytics page name per fragment from its navigation arguments and posts it on the
 * event bus each time the fragment becomes visible. onCreate reads the arguments once, unwraps the
 * nested bundle for slideshows and resolves the self flag. It then composes a base name from the
 * navigation type plus a layout suffix. The arguments are dropped afterwards, and only the
 * finished Track.SimplePage is kept for onBecomeVisible and getPage.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.sdk.ObvitroApiV2;
import com.squareup.otto.Bus;

public class TrackPageDecorator extends Decorator implements Decorator.PageTrackInstigator {

    protected Bundle args;
    private boolean isSelf;
    private String tag;
    private boolean isRecyclerView;
    private Track.SimplePage page;

    private boolean isSlideShow;
    private Bus bus;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        // The bus is looked up only on the first onCreate; a later onCreate on the same instance
        // reuses it.
        if (bus == null) {
            bus = BusService.get(fragment.getActivity());
        }
        args = fragment.getArguments();
        tag = fragment.getTag();
        // The type is read from the outer arguments before any unwrapping, so only type 20 there
        // selects the slideshow path.
        isSlideShow = args.getInt("NavIntent.key.type") == 20;
        isRecyclerView = fragment instanceof RecyclerViewFragment;

        // For slideshows every later read, including the user id and the navigation type used for
        // the name, comes from the nested bundle.
        if (isSlideShow) args = args.getBundle("NavigationIntent.key.navigationIntentBundle");
        // Must run before makePageName, since types 8, 23 and 24 pick their own_ variant from
        // isSelf.
        isSelf = App.isSelf(args.getString("NavIntent.key.userId", null));

        // Example: type 7 in a RecyclerViewFragment that is neither grid nor slideshow yields
        // "profile_list"; an unmapped type yields a null name.
        page = new Track.SimplePage(appendPageSuffix(makePageName()));
        // Cleared only after the page is built, because appendPageSuffix and makePageName both
        // read args.
        args = null; // no need to keep them
    }

    @Override
    public void onBecomeVisible() {
        bus.post(getPage());
    }

    /**
     * Suffix priority is slideshow, then grid, then list; a null or empty base name becomes null
     * and gets no suffix.
     */
    private String appendPageSuffix(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            if (isSlideShow) {
                pageName += "_slideshow";
            } else if (GridDecorator.isGrid(args)) {
                pageName += "_grid";
            } else if (isRecyclerView) {
                pageName += "_list";
            }
        } else {
            pageName = null;
        }

        return pageName;
    }

    private String makePageName() {
        String pageName = null;

        // A missing type reads as -1, which matches no case and leaves the name null.
        if (args != null) {
            switch (args.getInt("NavIntent.key.type", -1)) {
                case 1:
                    pageName = "own_profile";
                    break;
                case 7:
                    pageName = "profile";
                    break;
                case 11:
                    pageName = "popular";
                    break;
                case 5:
                    pageName = "news";
                    break;
                case 12:
                    pageName = "nearby";
                    break;
                case 8:
                    // Album id wins over user id; with neither key present, type 8 stays unnamed.
                    if(args.containsKey("NavIntent.key.albumId")) {
                        pageName = "album_" + args.getString("NavIntent.key.albumType", "unknown");
                    } else if(args.containsKey("NavIntent.key.userId")) {
                        pageName = isSelf ? "own_profile" : "profile";
                    }
                    break;
                case 13:
                    pageName = "own_profile_favorite_albums";
                    break;
                case 14:
                    pageName = "own_profile_liked_photos";
                    break;
                case 6:
                    pageName = "album";
                    break;
                case 23:
                    pageName = isSelf ? "own_profile_followers" : "profile_followers";
                    break;
                case 24:
                    pageName = isSelf ? "own_profile_following" : "profile_following";
                    break;
                case 19:
                    int serviceID = args.getInt("NavIntent.key.serviceType");
                    // A service type of 0, which is also the value read when the key is absent,
                    // gives plain "find_friends"; any other value has its social type name
                    // appended.
                    pageName = (serviceID != 0) ? "find_friends_" + ObvitroApiV2.socialTypeToString(serviceID) : "find_friends";
                    break;
                case 10:
                    pageName = "comments";
                    break;
                case 28:
                    pageName = "photo credits";
                    break;
                case 21:
                    pageName = "likers";
                    break;
                case 16:
                    pageName = "contributors";
                    break;
                case 22:
                    pageName = "search_user";
                    break;
                case 18:
                    pageName = "search_album";
                    break;
                case 27:
                    pageName = "mission details";
                    break;
                case 4:
                    pageName = "missions";
                    break;
                case 25:
                    pageName = "album invite";
                    break;
                case 36:
                    pageName = "photo picker";
                    break;
                case 32:
                    pageName = "market";
                    break;
                case 30:
                    pageName = "select cover photo";
                    break;
                case 33:
                    pageName = "blog post";
                    break;
            }
        }

        return pageName;
    }

    @Override
    public String toString() {
        // Identifies the decorator by the fragment's tag.
        return tag;
    }

    @Override
    public Track.SimplePage getPage() {
        return page;
    }


}
