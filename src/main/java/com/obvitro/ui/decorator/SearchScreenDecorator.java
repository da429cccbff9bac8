/*
 * Builds the search screen as a pager of router-built pages for albums, users and, when a debug
 * console flag allows, blog posts. pages() builds the page bundles once from the search query in
 * the arguments, and getPagerAdapter wraps them lazily in Adapter, whose titles follow the same
 * order. Page views are tracked as access events. The nested Declutter classes pull result items
 * out of search responses and post the result totals on the global bus.
 */
package com.obvitro.ui.decorator;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.PagerAdapter;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.SubNav;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.router.DecoratorsPlugin;
import com.obvitro.router.Router;
import com.obvitro.utils.Threading;
import com.obvitro.ui.adapters.PagesAdapter;
import android.support.design.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchScreenDecorator extends Deco implements Deco.InstigateGetLayoutId, Deco.PagerInstigator, ViewPagerDecorator.OffscreenPageLimit {

    private List<Bundle> _pages;

    PagesAdapter adapter;
    @Override public int getCount() {
        // Falls back to 2 pages until getPagerAdapter has built the adapter.
        return adapter!=null ? adapter.getCount() : 2;
    }
    @Override public int getLayoutId() {
        return R.layout.screen_search;
    }

    @Override public PagerAdapter getPagerAdapter() {
        if(adapter == null) {
            adapter = new Adapter(pages());
        }
        return adapter;
    }

    @Override public void onTakeView(View view, Bundle savedViewState) {
        if (Build.VERSION.SDK_INT >= 21) {
            ViewCompat.setElevation(view.findViewById(R.id.toolbar), 0f);
        }
    }

    @Override public void onDropView(View view) {
        // The adapter is cleared and dropped so the next getPagerAdapter call builds a fresh one,
        // while the cached bundles in _pages stay.
        if(adapter != null) {
            adapter.clearCache();
            adapter = null;
        }
    }

    @Override public boolean setupTabs(TabLayout tabs) {
        Threading.UI.post(new PagerTitleInterceptor.SyncTabFont(decorated.activity(), tabs));
        return false;
    }

    @Override public String getTrackPageName(int position) {
        // The first title request also sends an access event with both flags false; firstEntry
        // limits this to once per decorator instance.
        if(firstEntry) {
            firstEntry = false;
            sendAccessPageEvent(pages(), position, false, false);
        }
        return TrackPageDecorator.makePageName(pages().get(position));
    }

    private boolean firstEntry = true;

    @Override public void onPageSelected(int position, int reason) {
        // Reason 1 is tracked as a swipe and reason 2 as an active access; any other reason sends
        // no event.
        switch (reason) {
            case 1:
                sendAccessPageEvent(pages(), position, false, true);
                break;
            case 2:
                sendAccessPageEvent(pages(), position, true, false);
                break;
            default:
                // do nothing
        }
    }

    private static void sendAccessPageEvent(List<Bundle> pages, int position, boolean active_access, boolean swipe_access) {
        // The event name is "access_" followed by the same page name that getTrackPageName
        // returns.
        String page = TrackPageDecorator.makePageName(pages.get(position));

        Track.Event event = new Track.Event("access_"+page)
                .param("active_access", active_access);

        if(swipe_access) {
            event.gesture(2);
        }

        event.send();
    }

    private List<Bundle> pages() {
        // Built on first use and kept, so tracking and the adapter index one list.
        if(_pages == null) {
            _pages = getPagesFromScope();
        }
        return _pages;
    }

    /**
     * Builds the bundles of the search pages from the router, without their toolbar decorators.
     */
    public List<Bundle> getPagesFromScope() {
        // With a non-empty query each URL carries it encoded, e.g. "search/album/q?q=" plus
        // SubNav.encode(query); a null or empty query gives the bare paths.
        String query = decorated.getArguments().getString("NavIntent.key.searchQuery", null);
        boolean isSpecificQuery = !TextUtils.isEmpty(query);

        // The order of URLs fixes the page positions: albums first, users second, blog third,
        // matching Adapter.getPageTitle.
        ArrayList<String> urls = new ArrayList<>();
        urls.add(isSpecificQuery ? "search/album/q?q=" + SubNav.encode(query) : "search/album");
        urls.add(isSpecificQuery ? "search/user/q?q=" + SubNav.encode(query) : "search/user");

        // if blog is allowed in debug console
        if(new DevConsole<>(false, "blog_search").value()) {
            urls.add(isSpecificQuery ? "posts?query=" + SubNav.encode(query): "posts");
        }

        ArrayList<Bundle> list = new ArrayList<>();

        for (String i : urls) {
            Bundle outputBundle = Router.from(App.the()).outputFor(i);
            // Each route's presenter builder is taken from its output bundle, stripped of the
            // toolbar decorators and given SaveLayoutHierarchyDecorator, then stored back.
            Presenter.Builder pb = DecoratorsPlugin.getPresenterBuilder(outputBundle);

            basics.removeArray(pb, basics.REMOVE_TOOLBAR_DECORATORS);
            pb.addDecorator(SaveLayoutHierarchyDecorator.class);
            // we need to put the presenter builder back into the bundle
            DecoratorsPlugin.setPresenterBuilder(outputBundle, pb);

            list.add(outputBundle);
        }
        return list;
    }

    /**
     * A total is -1 when the response lacks its field, as Declutter reads it.
     */
    public static class SearchTotalsEvent {
        public final int totalUsers;
        public final int totalAlbums;
        public SearchTotalsEvent(int totalUsers, int totalAlbums){
            this.totalUsers = totalUsers;
            this.totalAlbums = totalAlbums;
        }
    }

    public static class Declutter extends PathDeclutter {
        public static final String TYPE_ALBUM = "albums";
        public static final String TYPE_USER = "users";

        String type;
        int totalUsers = 0;
        int totalAlbums = 0;
        /**
         * The item path is the type plus ".items", e.g. "albums.items".
         */
        public Declutter(String type) {
            // items as a path
            super(type + ".items");
            this.type = type;
        }

        @Override public JSONArray jsonArray(JSONObject o) {
            // Every parse posts both totals. An exact total of 0 for this type then yields an
            // empty array, while -1 or a positive count still extracts through PathDeclutter; any
            // type other than TYPE_ALBUM uses the user total.
            totalAlbums = o.optInt("totalAlbums", -1);
            totalUsers = o.optInt("totalUsers", -1);
            App.the().getGlobalBus().post(new SearchTotalsEvent(totalUsers, totalAlbums));
            if(TYPE_ALBUM.equals(type)) {
                return totalAlbums == 0 ? new JSONArray() : super.jsonArray(o);
            } else {
                return totalUsers == 0 ? new JSONArray() : super.jsonArray(o);
            }
        }
    }

    public static class AlbumSearchDeclutter extends Declutter {
        public AlbumSearchDeclutter() {
            super(Declutter.TYPE_ALBUM);
        }
    }

    public static class UserSearchDeclutter extends Declutter {
        public UserSearchDeclutter() {
            super(Declutter.TYPE_USER);
        }
    }

    public static class Adapter extends PagesAdapter {

        public Adapter(List<Bundle> pages) {
            super(pages);
        }

        @Override public CharSequence getPageTitle(int position) {
            // Quantity 0 picks the plural string for zero, and every position past 1 is titled
            // magazine.
            switch (position) {
                case 0:
                    return App.the().getResources().getQuantityString(R.plurals.numberAlbums, 0);
                case 1:
                    return App.the().getResources().getQuantityString(R.plurals.numberPersons, 0);
                default:
                    return App.the().getResources().getString(R.string.magazine);
            }
        }

    }
}
