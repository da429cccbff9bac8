/*
 * Shows a feed of discover items, as a ListView on phones and a HeaderGridView on tablets,
 * filtered by a spinner in two headers: one above the list and one inside the empty view. The two
 * headers are kept on the same selection, and a change reloads the feed. When an upload broadcast
 * arrives, the uploaded photo's albums become local items pinned to the front of the adapter for
 * three minutes. A DataSetObserver re-adds them after every data change, and a debounce key stops
 * that insertion from re-triggering itself. Taps on items are turned into navigation bundles, and
 * pending upload items are saved across recreation.
 */
package com.cybetor.obvitro.fragment;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.LoginSignUpActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.DiscoverItemAdapter;
import com.cybetor.obvitro.adapter.DiscoverSpinnerAdapter;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.DiscoverStorage;
import com.cybetor.obvitro.upload.UploadHandler;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.AlbumOptions;
import com.cybetor.obvitro.widgets.DiscoverHeader;
import com.cybetor.obvitro.widgets.DiscoverView;
import com.cybetor.obvitro.widgets.HeaderGridView;
import com.cybetor.obvitro.widgets.SadSeverin;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.DiscoverItem;
import com.obvitro.sdk.DiscoverMeta;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends ListFragment implements
        DiscoverView.DiscoverListener, ActionBar.OnNavigationListener, AdapterView.OnItemSelectedListener {

    public static final String TAG = "DiscoverFragment.TAG";

    public static final String COLLECTIONS_POP_UP_DEBOUNCE_ID = "collections_pop_up";

    /**
     * Reuses the fragment already registered under TAG; the bundle b is applied only when a new
     * instance is created, so an existing fragment keeps its earlier arguments.
     */
    public static DiscoverFragment getOrCreate(FragmentManager fm, Bundle b) {
        DiscoverFragment f = (DiscoverFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new DiscoverFragment();
            f.setArguments(b);
        }
        return f;
    }

    /**
     * 180000 ms is three minutes, the time uploaded albums stay pinned at the front of the feed
     * after the upload broadcast.
     */
    private static final long UPLOAD_KEEP_TIME = 180000L;
    /**
     * Debounce key shared by addUploadItemsToAdapter and uploadDataSetObserver so the adapter
     * change caused by inserting upload items does not insert them again.
     */
    private static final String UPLOAD_DEBOUNCE_ID = "upload_avoid_recursive_call";
    private static final String KEY_SS_TIME = "DiscoverFragment.key.ss.time";
    private static final String KEY_SS_ITEMS = "DiscoverFragment.key.ss.items";
    private DiscoverItemAdapter adapter;
    private DiscoverSpinnerAdapter spinnerAdapter;
    private DiscoverSpinnerAdapter spinnerAdapterEmptyView;
    private RequestBuilder rb;
    //upload
    private ArrayList<DiscoverItem> uploadItems;
    /**
     * Millisecond timestamp of the last upload broadcast; while it is still zero,
     * uploadTimeExpired returns true, so nothing is inserted.
     */
    private long uploadTime;

    /**
     * Replaces any previous upload items with one local DiscoverItem per album of the uploaded
     * photo, copying name, subtitle, type and photos, then inserts them with animation.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Photo p = (Photo) intent.getSerializableExtra("NavIntent.key.photo");
            List<Album> albums = p.albums.items;
            uploadItems = new ArrayList<>(albums.size());
            for (Album a : albums) {
                DiscoverItem i = new DiscoverItem();
                i.album = a;
                i.title = a.name;
                i.subtitle = a.subtitle;
                i.type = a.type;
                i.local = true;
                i.photos = a.photos;
                uploadItems.add(i);
            }
            uploadTime = System.currentTimeMillis();
            addUploadItemsToAdapter(true);
        }
    };

    /**
     * A reload or other data change can drop the pinned items, so they are re-added without
     * animation, unless Debounce.d reports the key as set by addUploadItemsToAdapter within the
     * last 100 ms.
     */
    private DataSetObserver uploadDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (!Debounce.d(UPLOAD_DEBOUNCE_ID, 100)) {
                addUploadItemsToAdapter(false);
            }
        }
    };
    private DiscoverHeader header;
    private DiscoverHeader empty_view_header;
    private DeviceInfo di;
    private View tbsu_footer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on arguments holding the request builder under this key, as getOrCreate provides
        // through setArguments.
        rb = (RequestBuilder) getArguments().getSerializable("NavigationIntent.key.requestBuilder");

        spinnerAdapter = new DiscoverSpinnerAdapter(getActivity());
        // Each header needs its own spinner adapter; onItemSelected and onBecomeVisible keep both
        // on the same position.
        spinnerAdapterEmptyView = new DiscoverSpinnerAdapter(getActivity());

        // Created here because layoutId and onViewCreated both read di, and onCreate runs before
        // the view is built.
        di = new DeviceInfo(getResources());
    }

    @Override
    protected int layoutId() {
        // Tablets inflate the grid layout, which is why listView() is cast to HeaderGridView for
        // non-phone devices.
        return di.isTablet() ? R.layout.grid_frag : super.layoutId();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (di.isPhone()) {
            ((ListView) listView()).setDividerHeight(0);
        } else {
            ((HeaderGridView) listView()).setHeaderPaddingDisabled(true);
            ((HeaderGridView) listView()).setNumColumns(di.isLandscape() ? 2 : 1);
            // Horizontal padding comes from margin_normal while the existing top and bottom
            // padding are kept.
            int pad = getResources().getDimensionPixelSize(R.dimen.margin_normal);
            listView().setPadding(pad, listView().getPaddingTop(), pad, listView().getPaddingBottom());
        }

        // Registered with the view and unregistered in onDestroyView, so each view lifecycle adds
        // exactly one receiver and one observer.
        UploadHandler.registerUploadListener(uploadReceiver);
        adapter().registerDataSetObserver(uploadDataSetObserver);

        // If the upload window had expired at save time, neither key was written: getLong gives 0
        // and the items are null, so the call below does nothing.
        if (savedInstanceState != null) {
            uploadTime = savedInstanceState.getLong(KEY_SS_TIME);
            uploadItems = (ArrayList<DiscoverItem>) savedInstanceState.getSerializable(KEY_SS_ITEMS);
            addUploadItemsToAdapter(false);
        }
    }

    @Override
    protected void onCreateHeaderView() {
        // Both headers report selections to this fragment, so picking a filter in either one
        // updates both.
        header = new DiscoverHeader(getActivity())
                .setAdapter(spinnerAdapter)
                .setOnItemSelectedListener(this);
        addHeaderView(header);

        empty_view_header = new DiscoverHeader(getActivity())
                .setAdapter(spinnerAdapterEmptyView)
                .setOnItemSelectedListener(this);
        View v = new SadSeverin(getActivity())
                .says(R.string.empty_friends_albums);
        // Bottom padding of 80 dp; the -1, -1 below are MATCH_PARENT for width and height.
        v.setPadding(0, v.getPaddingTop(), 0, Tools.dp2px(80));
        empty_view_header.addView(v, -1, -1);
        addEmptyView(empty_view_header);

        // The sign-up footer is shown only to users without an account, and onBecomeVisible
        // removes it once an account exists.
        if (!hasAccount()) {
            // the footer is only added when listView is a ListView, not a HeaderGridView
            if (listView() instanceof ListView) {
                tbsu_footer = LayoutInflater.from(getActivity()).inflate(R.layout.tbsu_header, null);
                tbsu_footer.findViewById(R.id.photo_tbsu_sign_up).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginSignUpActivity.openSignUp(getActivity(), "access signup");
                    }
                });
                ((TextView) tbsu_footer.findViewById(R.id.tsbu_header_txt)).setText(R.string.tbsu_footer);
                ((ListView) listView()).addFooterView(tbsu_footer);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The observer is detached from the old adapter before the field is cleared, so adapter()
        // builds a fresh one for the next view.
        adapter().unregisterDataSetObserver(uploadDataSetObserver);
        UploadHandler.unregisterUploadListener(uploadReceiver);
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public String requestTag() {
        return "DISCOVER_REQUEST";
    }

    @Override
    public ListAdapter adapter() {
        if (adapter == null) {
            // After each change, dedupe is turned on and the list's meta, meta time and name (used
            // as the filter) are passed to both headers. A NullPointerException, for example while
            // the headers are still null before onCreateHeaderView, is swallowed.
            adapter = new DiscoverItemAdapter() {
                @Override
                public void notifyDataSetChanged() {
                    try {
                        super.notifyDataSetChanged();

                        items.enableDedupe(true);
                        DiscoverMeta meta = (DiscoverMeta) items.getMeta("meta");
                        Long metaTime = (Long) items.getMeta("metaTime");
                        String filter = items.getName();

                        header.setMeta(meta, metaTime, filter);
                        empty_view_header.setMeta(meta, metaTime, filter);
                    } catch (NullPointerException e) {

                    }
                }
            };
            adapter.setNotEmptyUnlessExhausted(true);
            adapter.setListener(this);
            adapter.uniformHeight(di.isTablet());
        }
        return adapter;
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();

        // Restores the tracked spinner position into both adapters and both headers whenever the
        // fragment comes back into view.
        spinnerAdapter.setCurrentSelected(positionTracker.getSpinnerPosition());
        spinnerAdapterEmptyView.setCurrentSelected(positionTracker.getSpinnerPosition());

        header.setCurrentSelected(positionTracker.getSpinnerPosition());
        empty_view_header.setCurrentSelected(positionTracker.getSpinnerPosition());

        // The ListView cast is valid because tbsu_footer is only ever created when listView() is a
        // ListView.
        if (hasAccount() && tbsu_footer != null) {
            ((ListView) listView()).removeFooterView(tbsu_footer);
            tbsu_footer = null;
        }
    }

    @Override
    public Storage getStorageInstance() {
        return DiscoverStorage.getInstance();
    }

    @Override
    public RequestBuilder getRequestBuilder() {
        return rb;
    }

    @Override
    public void onTitleClick(View view, DiscoverItem item) {
        onDiscoverItemClick(item, null);
    }

    @Override
    public void onPhotosClick(View view, DiscoverItem item, Photo photo) {
        onDiscoverItemClick(item, photo);
    }

    private void onDiscoverItemClick(DiscoverItem item, Photo photo) {
        // Records the tapped item's id so the position tracker can return to it.
        positionTracker.setCurrentId(DiscoverStorage.getInstance().id(item));

        // An album opens the album, or its photos when a photo was tapped. The types popular and
        // nearbyLive open their feeds, and any other item without an album leaves b null, so
        // nothing happens.
        Bundle b = null;
        if (item.album != null) {
            if (photo == null) {
                b = NavigationIntent.getAlbum(item.album);
            } else {
                b = NavigationIntent.getAlbumPhotos(item.album);
            }
        } else if ("popular".equals(item.type)) {
            b = NavigationIntent.getPopularFeed();
        } else if ("nearbyLive".equals(item.type)) {
            String lat = null, lng = null;
            DiscoverMeta meta = header.meta();
            if (meta != null) {
                lat = meta.lat;
                lng = meta.lng;
            }

            // Coordinates from the header meta win; the device location is the fallback, and if
            // both are missing, null lat and lng are passed on.
            if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                Location loc = App.the().getFusedLocationProvider().getLocation();
                if (loc != null) {
                    lat = Double.toString(loc.getLatitude());
                    lng = Double.toString(loc.getLongitude());
                }
            }

            b = NavigationIntent.getNearbyLiveFeed(lat, lng);
        }

        if (b != null) {
            // For a photo tap, the item's photos and the tapped photo are put into the bundle with
            // the adapter's meta saved time, and tablets also get a slideshow. A
            // NullPointerException skips this but still navigates.
            if (photo != null) {
                try {
                    PhotosFragment.makeList(b, item.photos.items, photo, adapter.metaSavedTime());
                    if (new DeviceInfo(getResources()).isTablet()) {
                        SlideShowFragment.makeSlideShow(b);
                    }
                } catch (NullPointerException e) {
                }
            }
            getNavigation().navigateTo(b);
        }
    }

    @Override
    public void onMenuClick(View view, DiscoverItem item) {
        AlbumOptions.show(item, view);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Maps positions 0 to 3 to analytics filter labels; any other position sends an empty
        // filter.
        Track.Event ev = new Track.Event("discover filter");
        String filter = "";
        switch (itemPosition) {
            case 0:
                filter = "home";
                break;
            case 1:
                filter = "favorite albums";
                break;
            case 2:
                filter = "nearby";
                break;
            case 3:
                filter = "friends albums";
                break;
        }
        ev.param("filter", filter).send();

        // Returns false after asking for a reload with the new position.
        notifyRequestManagerPositionChanged();
        return false;
    }

    @Override
    protected String setRequestParameters(RequestBuilder copy, int index) {
        // The filter parameters for a spinner index are written into the copied request builder by
        // DiscoverSpinnerAdapter.
        return DiscoverSpinnerAdapter.setRequestParameters(copy, index);
    }

    @Override
    protected int getSpinnerPosition() {
        // The list header's adapter is the reference for the current position; the empty-view
        // adapter only mirrors it.
        return spinnerAdapter.getCurrentSelected();
    }

    @Override
    public String getPageName() {
        return "discover";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only unexpired uploads are saved: for an upload at time t saved at t+200000, the window
        // of 180000 has passed and nothing is written.
        if (!uploadTimeExpired()) {
            outState.putLong(KEY_SS_TIME, uploadTime);
            outState.putSerializable(KEY_SS_ITEMS, uploadItems);
        }
    }

    private void addUploadItemsToAdapter(boolean withAnimation) {
        // Inserts only when there is an adapter, upload items and time left in the window. The
        // debounce key is set around addUpFront so the observer ignores the change it triggers,
        // then cleared so later real changes re-add the items. Restores and refreshes pass false
        // to drop the animation.
        if (adapter != null && uploadItems != null && !uploadTimeExpired()) {
            Debounce.d(UPLOAD_DEBOUNCE_ID, 100);
            adapter.addUpFront(uploadItems);
            Debounce.clear(UPLOAD_DEBOUNCE_ID);
            if (!withAnimation) adapter.clearAnimation();
        }
    }

    private boolean uploadTimeExpired() {
        // With uploadTime 1000, at now 181000 the items are still kept (181000 is not less than
        // 181000); at 181001 they have expired.
        return uploadTime + UPLOAD_KEEP_TIME < System.currentTimeMillis();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Keeps both spinner adapters and both headers on the chosen position before triggering a
        // reload.
        spinnerAdapter.setCurrentSelected(position);
        spinnerAdapterEmptyView.setCurrentSelected(position);

        header.setCurrentSelected(position);
        empty_view_header.setCurrentSelected(position);

        notifyRequestManagerPositionChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
