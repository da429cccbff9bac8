/*
 * Sets up a two-tab search result pager: tab 0 lists albums and tab 1 lists users, both built
 * through NavigationIntent for the query in the fragment arguments. The tab titles show totals
 * fetched once by a Volley request in onStart. The counts are kept in saved state, so the request
 * is skipped once both are known. Tab clicks move the ViewPager, and ViewPager callbacks move the
 * strip back.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.ScrollToTop;
import com.cybetor.obvitro.fragment.StaticHeaderViewPagerFragment;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.toolbar.ToolbarHandler;
import com.cybetor.obvitro.widgets.FixedTabStrip;
import com.obvitro.mjolnir.ObjectRequest;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.SearchResult;
import com.squareup.otto.Bus;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultDecorator
        extends Decorator
        implements Decorator.PagerDecorator,
        Decorator.PagerInstigator,
        Decorator.ToolbarInstigator,
        FixedTabStrip.OnTabClickListener {

    private static final String KEY_NUM_ALBUMS = "SearchResultDecorator.key.numAlbums";
    private static final String KEY_NUM_USERS = "SearchResultDecorator.key.numUsers";
    private String query;
    /**
     * -1 marks a count as unknown; onStart sends the totals request while either count is
     * negative.
     */
    private int numberAlbums = -1, numberUsers = -1;

    private StaticHeaderViewPagerFragment fragment;
    private FixedTabStrip header;
    private Adapter adapter;
    /**
     * A private object used only as this decorator's request tag, so onStop can find the request
     * in the queue.
     */
    private Object searchQueryTag = new Object();
    private Bus bus;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        this.fragment = (StaticHeaderViewPagerFragment) fragment;
        query = fragment.getArguments().getString("NavIntent.key.searchQuery");
        // Without saved state both counts start at -1 and trigger the request in onStart.
        numberAlbums = savedInstanceState == null ? -1 : savedInstanceState.getInt(KEY_NUM_ALBUMS);
        numberUsers = savedInstanceState == null ? -1 : savedInstanceState.getInt(KEY_NUM_USERS);

        if( bus == null ) bus = BusService.get(fragment.getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_NUM_ALBUMS, numberAlbums);
        outState.putInt(KEY_NUM_USERS, numberUsers);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: after recreation with 5 albums and 2 users saved, neither count is negative and
        // no request is sent.
        if( numberAlbums < 0 || numberUsers < 0 ){
            // fetch the totals for the tab titles
            RequestBuilder rb = ObviTro.path("/v2/search")
                    .param("includeUsers", "0")
                    .param("includeAlbums", "0")
                    .param("q", query)
                    .with(App.the().account());
            ObjectRequest objectRequest = new ObjectRequest(rb, SearchResult.class, searchQueryResponse, null);
            objectRequest.setTag(searchQueryTag);
            // Allows the request queue to answer from its cache when a stored response exists.
            objectRequest.setShouldCache(true);
            App.queue.add(objectRequest);
        }
    }

    @Override
    public void onStop() {
        // Cancels the first ongoing request with this tag; onStart sends at most one per start.
        for( Request r : App.queue.ongoing() ){
            if( searchQueryTag.equals(r.getTag()) ){
                r.cancel();
                break;
            }
        }
        super.onStop();
    }

    @Override
    public PagerAdapter getPagerAdapter(FragmentManager fm) {
        // The adapter is reused until onDestroyView sets it to null.
        if( adapter == null ) adapter = new Adapter(fm, query);
        return adapter;
    }

    @Override
    public View getHeaderView(LayoutInflater inflater, ViewGroup container) {
        header = (FixedTabStrip) inflater.inflate(R.layout.view_fixed_tab_strip, container, false);
        // Setting the adapter reads the current counts; searchQueryResponse sets it again to
        // refresh the titles.
        header.setAdapter(tabAdapter);
        header.setOnTabClickListener(this);

        if( App.getDeviceInfo().isTablet ){
            // Only tablets call setWidthPercent, with 0.8f.
            header.setWidthPercent(0.8f);
        }
        return header;
    }

    @Override
    public void onDestroyView() {
        header.setOnClickListener(null);
        header = null;
        adapter = null;
    }

    @Override
    public int getHeaderViewHeight() {
        return fragment.getResources().getDimensionPixelOffset(R.dimen.tab_strip_size);
    }

    @Override
    public ToolbarHandler getToolbarHandler(final Fragment fragment) {
        // The returned handler only defers to the default title.
        return new ToolbarHandler(){
            @Override
            protected CharSequence getTitle(Toolbar toolbar) {
                return super.getTitle(toolbar);
            }
        };
    }

    /** called by the tab strip */
    @Override
    public void onTabSelected(int position) {
        fragment.getViewPager().setCurrentItem(position, false/*no smoothness, too slow*/);
    }

    @Override
    public void onTabReselected(int position) {
        // trigger scroll to top
        bus.post(new ScrollToTop(fragment.getCurrentFragment()));
    }

    /** called by viewpager */
    @Override
    public void onPageSelected(int position) {
        // The pager callbacks assume getHeaderView has created the header.
        header.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        header.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        header.onPageScrollStateChanged(state);
    }

    private Response.Listener<Object> searchQueryResponse = new Response.Listener<Object>() {
        @Override
        public void onResponse(Object response) {
            SearchResult result = (SearchResult)response;
            // Totals are narrowed to int before they are stored.
            numberAlbums = (int) result.totalAlbums;
            numberUsers = (int) result.totalUsers;
            // If the view is gone, the counts are still stored and appear when a new header is
            // created.
            if( header!=null ) header.setAdapter(tabAdapter);
        }
    };

    private FixedTabStrip.TabStripAdapter tabAdapter = new FixedTabStrip.TabStripAdapter(){
        @Override
        public boolean iconsOnly() { return false; }

        @Override
        public int getIconResId(int position) { return 0; }

        @Override
        public CharSequence getPageTitle(int position) {
            // A count prefixes the title only when it is positive. Example: 12 gives "12 " plus
            // the plural text for 12; 0 or -1 gives the plural text alone.
            if( position == 0 ){
                return numberAlbums<=0 ?
                        header.getResources().getQuantityText(R.plurals.numberAlbums, numberAlbums).toString()
                        :
                        numberAlbums+" "+ header.getResources().getQuantityText(R.plurals.numberAlbums, numberAlbums).toString();
            } else {
                return numberUsers<=0 ?
                        header.getResources().getQuantityText(R.plurals.numberPersons, numberUsers).toString()
                        :
                        numberUsers+" "+header.getResources().getQuantityText(R.plurals.numberPersons, numberUsers).toString();
            }
        }

        @Override
        public int getCount() { return 2; }
    };

    /**
     * Reads the totals and the item array for one type from a search response, whose items sit
     * under type plus ".items".
     */
    public static class Declutter extends PathDeclutter {

        public static final String TYPE_ALBUM = "albums";
        public static final String TYPE_USER = "users";

        String type;
        int totalAlbums;
        int totalUsers;

        /**
         * Example: "albums" reads items from the path "albums.items".
         */
        public Declutter(String type) {
            super(type+".items");
            this.type = type;
        }

        @Override
        public JSONArray jsonArray(JSONObject jsonObject) {
            // A missing total reads as -1, so only an explicit 0 produces the empty array.
            totalAlbums = jsonObject.optInt("totalAlbums", -1);
            totalUsers = jsonObject.optInt("totalUsers", -1);
            return TYPE_ALBUM.equals(type) ?
                    (totalAlbums==0 ? new JSONArray() : super.jsonArray(jsonObject))
                    :
                    (totalUsers==0 ? new JSONArray() : super.jsonArray(jsonObject));
        }
    }

    /**
     * Page 0 is the album search fragment and every other position is the user search fragment;
     * the count of 2 matches the tab strip.
     */
    private static class Adapter extends FragmentPagerAdapter {
        private final FragmentManager fm;
        private final String query;

        public Adapter(FragmentManager fm, String query) {
            super(fm);
            this.fm = fm;
            this.query = query;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ?
                    NavigationIntent.getFragment(fm, NavigationIntent.getSearchAlbum(query))
                    :
                    NavigationIntent.getFragment(fm, NavigationIntent.getSearchUsers(query));
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
