/*
 * Shows a list or grid of albums fetched with a request builder taken from the arguments and kept
 * in AlbumStorage. The "NavIntent.key.type" argument picks the empty view, the flags and the
 * title. The "NavigationIntent.key.track" argument picks the page name and whether a click sends a
 * search-result event. onCreateView must run first, because it loads the request builder and the
 * widget flag that later calls use. Album taps go out on the screen's bus, and favorite taps start
 * a favorite task after a short delay.
 */
package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.AlbumAdapter;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.storage.AlbumStorage;
import com.cybetor.obvitro.tasks.EE_FavoriteTask;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.AlbumView;
import com.cybetor.obvitro.widgets.SadSeverin;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.ListAdapter;

public class AlbumListFragment extends ListFragment implements AlbumView.AlbumClickListener {

    /**
     * When this argument is true, the fragment always uses the parent's layout, hides the
     * adapter's options menu and ignores favorite taps.
     */
    public static final String KEY_IS_WIDGET = "AlbumListFragment.key.isWidget";

    private AlbumAdapter adapter;
    /**
     * Loaded in onCreateView; requestTag, getRequestBuilder and TAG all rely on its URL.
     */
    private RequestBuilder rb;
    private boolean isWidget;

    /**
     * Returns the fragment already registered for the request, or a new one with the given arguments
     */
    public static AlbumListFragment getOrCreate(FragmentManager fm, Bundle args) {
        // Fragments are looked up by the request URL, so opening the same request again reuses the
        // registered fragment instead of making a second one.
        RequestBuilder rb = (RequestBuilder) args.getSerializable("NavigationIntent.key.requestBuilder");
        AlbumListFragment f = (AlbumListFragment) fm.findFragmentByTag(TAG(rb));
        if (f == null) {
            f = new AlbumListFragment();
            f.setArguments(args);
        }
        return f;
    }

    /**
     * Fragment tag derived from the request URL
     */
    public static String TAG(RequestBuilder rb) {
        return rb.toUrl();
    }

    @Override
    protected int layoutId() {
        // Widgets and phones use the parent's layout; other devices get grid_frag, with the column
        // count from getGridColumnsResId.
        return isWidget || new DeviceInfo(getResources()).isPhone() ? super.layoutId() : R.layout.grid_frag;
    }

    @Override
    protected int getGridColumnsResId() {
        return R.integer.album_number_grid_cols;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both fields are set before super.onCreateView, so the layout choice and the request
        // calls see them from then on.
        rb = (RequestBuilder) getArguments().get("NavigationIntent.key.requestBuilder");


        isWidget = getArguments().getBoolean(KEY_IS_WIDGET, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only types 13 and 18 add an empty view: the adapter is told not to report empty until it
        // is exhausted, then the matching message is shown; type 13 uses the favorite-albums text,
        // type 18 the search text.
        switch (getArguments().getInt("NavIntent.key.type")) {
            case 13:
                adapter().setNotEmptyUnlessExhausted(true);
                addEmptyView(new SadSeverin(getActivity()).says(R.string.empty_favorite_albums));
                break;
            case 18:
                adapter().setNotEmptyUnlessExhausted(true);
                addEmptyView(new SadSeverin(getActivity()).says(R.string.search_no_albums));
                break;
        }
    }

    @Override
    public String requestTag() {
        return rb.toUrl();
    }

    @Override
    protected int getFlags() {
        // Type 18 uses flag value 4; every other type keeps the parent's flags.
        return getArguments().getInt("NavIntent.key.type") == 18 ?
                4 : super.getFlags();
    }

    @Override
    public ListAdapter adapter() {
        if (adapter == null) {
            adapter = new AlbumAdapter();
            adapter.setListener(this);

            if (isWidget) {
                adapter.hideOptionsMenu();
            }
        }

        return adapter;
    }

    @Override
    public Storage getStorageInstance() {
        return AlbumStorage.getInstance();
    }

    @Override
    public RequestBuilder getRequestBuilder() {
        return rb;
    }

    @Override
    public String getPageName() {
        // Track value 1 gives "search_album"; a missing key or any other value gives
        // "own_profile_favorite_albums".
        return getArguments().getInt("NavigationIntent.key.track", 0) == 1 ? "search_album" : "own_profile_favorite_albums";
    }

    @Override
    public void onAlbumClick(View view, Album item) {
        // Track position-in-list
        if (getArguments().containsKey("NavigationIntent.key.track")) {
            // Only track value 1 sends an event, with the album's position looked up in the
            // adapter by id.
            switch (getArguments().getInt("NavigationIntent.key.track")) {
                case 1:
                    new Track.Event("search result").position(adapter().getPosition(item.id)).send();
                    break;
            }
        }

        // on the screen's bus: SubNav opens the album, SubSearchSuggestion keeps it among the recent searches
        BusService.get(getActivity()).post(new OnTap.Album(item, view, 0, adapter().getPosition(item.id)));
    }

    @Override
    public void onFavoriteClick(View view, final Album album) {
        // In widget mode favorite taps do nothing.
        if (!isWidget) {
            // The work runs 300 ms later on the list view. Both the event name and the requested
            // state come from the album's current flag: an album with favorited true sends
            // "unfollow album" and starts the task with false.
            listView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Track.event(album.favorited ? "unfollow album" : "follow album");
                    new EE_FavoriteTask(album.id, !album.favorited).start(getActivity());
                }
            }, 300);
        }
    }

    @Override
    protected int getTitleId() {
        // Only type 13 replaces the parent's title, with the favorited string.
        switch (getArguments().getInt("NavIntent.key.type")) {
            case 13:
                return R.string.favorited;
        }

        return super.getTitleId();
    }

    @Override
    protected boolean isActionBarFragment() {
        return true;
    }

}
