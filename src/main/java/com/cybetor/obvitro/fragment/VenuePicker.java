/*
 * A page in a photo composition flow where the user picks the venue where a photo was taken, sees
 * a map, or skips the choice. The map centres on the photo's EXIF point or on the device location.
 * Four VenueAdapter instances (photo or device location, each with and without a text query) feed
 * one list, and resolveAdapter picks which one is shown from exifModeOn, query and the adapters'
 * row counts. Suggestion requests run on the shared App.queue and report back through
 * suggestionListener, which fills the adapters and switches the content flipper between
 * turn-location-on, progress, list and add-new-venue views. Picking, adding or skipping a venue
 * writes it into upload.state() and moves the host to page 1.
 */
package com.cybetor.obvitro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.Upload;
import com.cybetor.obvitro.adapter.VenueAdapter;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.callback.IPhotoComposition;
import com.cybetor.obvitro.callback.KeyboardDetector;
import com.cybetor.obvitro.tasks.EE_AddVenueTask;
import com.cybetor.obvitro.tasks.SuggestionsRequest;
import com.cybetor.obvitro.utils.ImageHelper;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.Advice;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.sdk.Suggestions;
import com.obvitro.sdk.Venue;
import com.obvitro.ui.util.PermissionControl;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.obvitro.filters.EffectProcessorService;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Random;

public class VenuePicker extends TrackFragment implements IPhotoComposition.Callback, OnMapReadyCallback {
    private static class OnLocationPermission implements Serializable {}

    private static class OnLocationDenied implements Serializable {}

    /**
     * Zoom used by centerMap when the position is precise. CITY_ZOOM_LVL is the wider zoom for the
     * fused-location fallback in fly_to_current_location.
     */
    public static final int VENUE_ZOOM_LVL = 15;
    public static final int CITY_ZOOM_LVL = 13;

    /**
     * Forwards the map's my-location updates to accomodate_location. It holds the fragment only
     * through a WeakReference, so the map's listener does not keep a dead fragment reachable.
     */
    static class MapLocationListener implements GoogleMap.OnMyLocationChangeListener {
        WeakReference<VenuePicker> _vp;

        MapLocationListener(VenuePicker vp) {
            _vp = new WeakReference<>(vp);
        }

        @Override
        public void onMyLocationChange(Location location) {
            // _vp is null after tearDown, so updates that arrive after onStop are dropped.
            if (_vp != null) {
                VenuePicker vp = _vp.get();
                if (vp != null)
                    vp.accomodate_location(location);
            }
        }

        void tearDown() {
            if (_vp != null) {
                _vp.clear();
                _vp = null;
            }
        }
    }

    /**
     * The host activity, cast in onAttach and nulled in onDetach. Most handlers check it for null
     * before use.
     */
    public IPhotoComposition upload;
    /**
     * The last accepted device fix. It is only set from fixes more accurate than 100 m, and it
     * feeds locationAdapter's arguments and add_place_pressed.
     */
    public Location currentLocation;
    /**
     * True only on a fresh creation with location permission and an EXIF location. The first
     * city-type suggestion is then taken as the venue once, and onSelected turns this off when the
     * user reaches the page.
     */
    public boolean awaitingCitySuggestion;
    /**
     * Rounded square crop of the photo thumbnail, built in buildMarker.
     */
    public Bitmap thumb_sq;
    /**
     * When true, the photo adapters are chosen over the device-location ones. finder_pressed
     * toggles it, but only when exifLatLng exists.
     */
    public boolean exifModeOn;
    /**
     * Coordinates taken from upload.state() in onCreateView. This stays null when the photo has no
     * geodata or reading them threw.
     */
    public LatLng exifLatLng;

    /**
     * Created once in onMapReady and torn down in onStop, so a new one is made after each restart.
     */
    public MapLocationListener listener;

    @BindView(R.id.bar_flipper_text)
    public TextView bar_flipper_text;
    @BindView(R.id.bar_flipper)
    public ViewFlipper bar_flipper;
    @BindView(R.id.aware_layout)
    public LinearLayout layout;
    @BindView(R.id.skip)
    public View skipButton;
    @BindView(R.id.search_progress)
    public View search_progress;
    @BindView(R.id.add_place)
    public Button add_place;
    @BindView(R.id.search)
    public SearchView search;
    @BindView(R.id.search_info_text)
    public TextView search_info;
    @BindView(R.id.search_info_text_2)
    public TextView search_info_2;
    @BindView(R.id.search_where_button)
    public TextView search_where_button;
    @BindView(R.id.finder)
    public ImageButton finder;
    @BindView(R.id.map_view)
    public MapView mapView;
    /**
     * Set only in onMapReady while the fragment is started. It is null until then, which is why
     * buildMarker and centerMap check it.
     */
    GoogleMap map;
    /**
     * The photo pin added by buildMarker. finder_pressed hides or shows it when switching modes.
     */
    Marker marker;
    @BindView(R.id.venue_list)
    public ListView venue_list;
    @BindView(R.id.map_layout)
    public View map_layout;
    @BindView(R.id.top_bar)
    public LinearLayout top_bar;
    @BindView(R.id.content_flipper)
    public ViewFlipper content_flipper;

    /**
     * The adapter chosen by the last resolveAdapter call. During the fade animation it can differ
     * from the adapter the list actually shows. updateAdapter dereferences it, so resolveAdapter
     * must run first, as onCreateView does.
     */
    VenueAdapter newAdapter;

    private Bus bus;

    /**
     * Child indices of content_flipper passed to setContentMode. They must match the order of the
     * flipper's children in the layout.
     */
    private static final int CONTENT_TURN_LOCATION_ON = 0;
    private static final int CONTENT_PROGRESS_BAR = 1;
    private static final int CONTENT_VENUE_LIST = 2;
    private static final int CONTENT_ADD_NEW_VENUE = 3;

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host activity does not implement IPhotoComposition.
        upload = (IPhotoComposition) activity;
        // Event bus registration
        bus = BusService.get(getActivity());
        // Registration here is paired with unregister in onDetach. While registered, the
        // @Subscribe methods receive permission and keyboard events.
        if (bus != null)
            bus.register(this);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        upload = null;
        if (bus != null)
            bus.unregister(this);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Suggestions around the photo's EXIF point without a query. Each args array is {lat, lng,
     * query}, with nulls for unknown parts.
     */
    private VenueAdapter photoAdapter = new VenueAdapter(PHOTO_ADAPTER, new VenueAdapter.LocationTask() {
        @Override
        public String[] args() {
            if (exifLatLng == null) return new String[]{null, null, null};
            return new String[]{String.valueOf(exifLatLng.latitude), String.valueOf(exifLatLng.longitude), null};
        }
    });

    /**
     * Uses currentLocation first, otherwise a fused-provider fix no older than 180000 ms. For
     * example, a fix 2 minutes old is used, while one 4 minutes old yields all-null arguments.
     */
    private VenueAdapter locationAdapter = new VenueAdapter(LOCATION_ADAPTER, new VenueAdapter.LocationTask() {
        @Override
        public String[] args() {
            Location l;
            if (currentLocation != null) return new String[]{String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()), null};
            else if ( (l = App.the().getFusedLocationProvider().getLocation()) != null && l.getTime() > System.currentTimeMillis() - 180000) {
                return new String[]{Double.toString(l.getLatitude()), Double.toString(l.getLongitude()), null};
            }
            else return new String[]{null, null, null};
        }
    });

    private VenueAdapter photoQueryAdapter = new VenueAdapter(PHOTO_QUERY_ADAPTER, new VenueAdapter.LocationTask() {
        @Override
        public String[] args() {
            if (exifLatLng == null) return new String[]{null, null, null};

            // Same point as photoAdapter, with the current search text added in the third slot.
            return new String[]{String.valueOf(exifLatLng.latitude), String.valueOf(exifLatLng.longitude), query};
        }
    });

    private VenueAdapter locationQueryAdapter = new VenueAdapter(LOCATION_QUERY_ADAPTER, new VenueAdapter.LocationTask() {
        @Override
        public String[] args() {
            // locationAdapter.args builds a fresh array on every call, so writing the query into
            // slot 2 does not alter the location adapter's own arguments.
            String[] args = locationAdapter.args();
            args[2] = query;
            return args;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup root, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.venue_picker, root, false);
        ButterKnife.bind(this, view);

        // MapView needs the host lifecycle forwarded to it. This forwards onCreate here, and the
        // matching callbacks below forward resume, pause, save, low-memory and destroy.
        mapView.onCreate(savedInstanceState);

        // The map area stays hidden when Google Play services is unavailable.
        map_layout.setVisibility(this.mapVisibility(View.VISIBLE));

        // These three steps keep the search field expanded without giving it focus, so the
        // keyboard does not open when the page appears.
        search.setIconifiedByDefault(false);
        search.setIconified(false);
        search.clearFocus();
        // Looks up the platform search_plate view by name to clear its background. If the id is
        // missing, the view is null and the resulting exception is swallowed.
        try {
            int searchPlateId = getResources().getIdentifier("android:id/search_plate", null, null);
            View searchPlate = search.findViewById(searchPlateId);
            searchPlate.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {}

        // add footer
        ImageView iv = new ImageView(venue_list.getContext());
        iv.setImageResource(R.drawable.powered_by_fsq);
        // Adding a footer makes ListView wrap the adapter in a HeaderViewListAdapter, which is why
        // getAdapter unwraps it.
        venue_list.addFooterView(iv);
        venue_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (upload != null) {
                    VenueAdapter da = getAdapter(venue_list);
                    // The footer row's position equals the adapter's count, so this check ignores
                    // taps on the attribution footer.
                    if (position < da.getCount()) {
                        Venue venue = (Venue) da.getItem(position);
                        if ((newAdapter != locationAdapter) && (newAdapter != photoAdapter)) {}
                        new Track.Event("photo location")
                            .param("location", ((venue.isCity) ? "city" : "venue"))
                            .send();
                        // Stores the tapped venue together with the suggestion list it came from,
                        // then moves the flow to page 1.
                        upload.state().setVenue(venue, getAdapter(venue_list).suggestion, true);
                        upload.navigateToPage(1);
                    }
                }
            }
        });

        // When the photo carries geodata, the page starts in photo mode, so resolveAdapter picks
        // the photo adapters.
        if ((upload != null) &&
            upload.state().photoGeo) {
            try {
                exifLatLng = new LatLng(upload.state().exifLat, upload.state().exifLon);
                exifModeOn = true;
            } catch (Exception e) {}
        }

        boolean haveLoc = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // A saved state means a re-creation, so the one-time automatic city pick is not repeated.
        awaitingCitySuggestion = haveLoc && exifModeOn && savedInstanceState == null;

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting re-resolves the adapter and also calls updateAdapter, which asks the
                // chosen adapter to fetch. Typing below only filters and re-resolves.
                resolveAdapter();
                updateAdapter();
                hideKeyboard();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                query = s;
                // Every adapter gets the same filter, so switching adapters later shows lists that
                // match the current text.
                photoAdapter.setFilter(query);
                photoQueryAdapter.setFilter(query);
                locationAdapter.setFilter(query);
                locationQueryAdapter.setFilter(query);
                resolveAdapter();
                return true;
            }
        });

        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Clearing the query makes resolveAdapter fall back to the normal, non-query
                // adapter.
                query = null;
                resolveAdapter();
                hideKeyboard();
                return true;
            }
        });

        // resolveAdapter must run before updateAdapter because it sets newAdapter.
        resolveAdapter();
        updateAdapter();

        return view;
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    /**
     * Maps a request's adapter type back to the adapter instance. An unknown type gives null, and
     * the caller then ignores the event.
     */
    private VenueAdapter getAdapterByType(int type) {
        VenueAdapter adapter = null;
        switch (type) {
            case LOCATION_ADAPTER: adapter = locationAdapter; break;
            case LOCATION_QUERY_ADAPTER: adapter = locationQueryAdapter; break;
            case PHOTO_ADAPTER: adapter = photoAdapter; break;
            case PHOTO_QUERY_ADAPTER: adapter = photoQueryAdapter; break;
        }
        return adapter;
    }

    public boolean isSelected(VenueAdapter adapter) {
        // Compares identity with the adapter the list shows, after unwrapping the footer wrapper.
        return adapter == getAdapter(venue_list);
    }

    /**
     * Registered in onResume and unregistered in onPause, so events are only handled while
     * resumed. It reacts only to SuggestionsRequest events, and only for the adapter the request
     * was made for.
     */
    private ObservableRequestQueue.Listener suggestionListener = new ObservableRequestQueue.Listener() {
        @Override
        public void onStatusUpdate(Request request, int event, Object data) {
            if (request instanceof SuggestionsRequest) {
                SuggestionsRequest sr = (SuggestionsRequest) request;
                VenueAdapter adapter = getAdapterByType(sr.adapter_type());

                if (adapter == null)
                    return;

                boolean isSelected = isSelected(adapter);

                switch (event) {
                    case -1:
                    // For events -1 and 0, the progress view is shown only if the affected adapter
                    // is on screen and still empty.
                    case 0:
                        if (isSelected && adapter.isEmpty())
                            setContentMode(CONTENT_PROGRESS_BAR);
                        break;
                    // loading is done
                    case 2:
                        Suggestions list = (Suggestions) data;
                        // Results are stored even when this adapter is not shown, so switching to
                        // it later displays them at once.
                        adapter.setSuggestion(list);
                        // Takes the first suggestion as the venue only if it is a city and the
                        // user has not chosen a venue yet. Clearing the flag first ensures this
                        // happens at most once.
                        if (awaitingCitySuggestion && list != null && list.venues != null && list.venues.size() > 0 && list.venues.get(0).isCity) {
                            awaitingCitySuggestion = false;
                            if (upload.state().venue() == null) {
                                upload.state().setVenue(list.venues.get(0), list, false);
                                upload.bus().post(new Upload.NotifyDataChanged());
                            }
                        }
                        if (isSelected) {
                            if (list.hasAnyVenues())
                                location_loaded(list);
                        }

                        // A search that returns no venues ends in search_finished(true), which
                        // offers to add the place.
                        if (isSelected && !list.hasAnyVenues() && sr.isSearch())
                            search_finished(true);
                        break;
                    // request failed
                    case 1:
                    case 3:
                        // The error is only shown when the fragment is attached, visible and
                        // showing this adapter. The list view then replaces any progress view.
                        if (getActivity() != null && getUserVisibleHint() && isSelected) {
                            Advice.AcidCat().throwsUp((Throwable)data);
                            setContentMode(CONTENT_VENUE_LIST);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public static void setAdapter(AbsListView lv, VenueAdapter adapter) {
        lv.setAdapter(adapter);
    }

    /**
     * With the footer present, getAdapter returns the HeaderViewListAdapter wrapper, so the
     * VenueAdapter inside is returned instead.
     */
    public static VenueAdapter getAdapter(AbsListView lv) {
        if (lv.getAdapter() instanceof HeaderViewListAdapter) {
            return (VenueAdapter)((HeaderViewListAdapter)lv.getAdapter()).getWrappedAdapter();
        }
        else {
            return (VenueAdapter)lv.getAdapter();
        }
    }

    void updateAdapter() { newAdapter.update(this); }

    /**
     * Chooses between the normal and the query adapter for the current mode. The query adapter is
     * used only when the text is non-empty and the normal adapter has no rows. For example, if
     * typed text still leaves two nearby venues in the normal adapter, the list stays on it. If it
     * leaves none, the query adapter is used, and if that is also empty, the add-new-venue view
     * shows a search prompt with the query on its button.
     */
    void resolveAdapter() {
        VenueAdapter oldAdapter = getAdapter(venue_list);

        VenueAdapter newNormalAdapter = (exifModeOn) ? photoAdapter : locationAdapter;
        VenueAdapter newQueryAdapter = (exifModeOn) ? photoQueryAdapter : locationQueryAdapter;

        int newMode = CONTENT_VENUE_LIST;

        // resolve immediate adapter
        if (!TextUtils.isEmpty(query) && newNormalAdapter.getCount() <= 0) {
            newAdapter = newQueryAdapter;
            if (newAdapter.getCount() > 0) {}
            else {
                newMode = CONTENT_ADD_NEW_VENUE;
                search_init();
                search_where_button.setText(query);
            }
        }
        else {
            newAdapter = newNormalAdapter;
            newMode = CONTENT_VENUE_LIST;
        }

        // If a request for the chosen adapter is pending and it has no rows, only the search
        // progress indicator is shown and the list keeps its current adapter.
        // setContentMode(newMode) below still runs.
        if ((ongoingRequest(newAdapter.type()) != null) &&
                newAdapter.getCount() == 0) {
            search_in_progress();
        } else {
            // The transition counts as bad only when switching between the photo and location
            // variants of the same kind. These swaps fade the list, while all other changes swap
            // the adapter at once.
            boolean goodTransition = !((newAdapter == photoAdapter && oldAdapter == locationAdapter) ||
                    (newAdapter == locationAdapter && oldAdapter == photoAdapter) ||
                    (newAdapter == photoQueryAdapter && oldAdapter == locationQueryAdapter) ||
                    (newAdapter == locationQueryAdapter && oldAdapter == photoQueryAdapter));

            if (goodTransition) {
                setAdapter(venue_list, newAdapter);
            } else {
                // The fade only runs while the list view is the visible content child; otherwise
                // the adapter is set directly.
                boolean smooth = getContentMode() == CONTENT_VENUE_LIST;
                if (smooth) {
                    AlphaAnimation alpha1 = new AlphaAnimation(1, 0),
                            alpha2 = new AlphaAnimation(0, 1);

                    alpha1.setDuration(200);
                    // fillAfter keeps the list invisible between the end of the fade-out and the
                    // start of the fade-in.
                    alpha1.setFillAfter(true);

                    alpha1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Reads the newAdapter field when the fade ends, so a resolveAdapter
                            // call made during the 200 ms fade decides what is shown.
                            setAdapter(venue_list, newAdapter);
                            venue_list.startAnimation(alpha2);
                            location_off_or_loading();
                            scrollToTop();
                        }
                    });

                    venue_list.startAnimation(alpha1);
                } else {
                    // direct set
                    setAdapter(venue_list, newAdapter);
                }
            }
        }

        // When the suggestions know their city, the search hint names it.
        Suggestions list = newAdapter.suggestion;
        if (list != null && list.city != null && !TextUtils.isEmpty(list.city.name)) {
            String s = App.the().getString(R.string.search_for_a_place_in, list.city.name);
            search.setQueryHint(s);
        }
        // This runs after every branch above, so newMode wins over any content mode those branches
        // set. The exception is the animation callback, which runs later.
        setContentMode(newMode);
    }

    private void scrollToTop() {
        // Posted so the selection applies after the list has laid out its new adapter.
        layout.post(new Runnable() {
            @Override
            public void run() {
                venue_list.setSelection(0);
            }
        });
    }

    private void hideKeyboard() {
        // The window token is null while the search view is not attached, and then nothing is
        // done.
        if (search != null &&
            search.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
            search.clearFocus();
        }
    }

    // query has no results yet, show the search prompt
    public void search_init() {
        // Shows only the "tap search" prompt, with the progress indicator, second line and add
        // button hidden.
        search_progress.setVisibility(View.GONE);
        search_info_2.setVisibility(View.GONE);
        add_place.setVisibility(View.GONE);
        search_info.setText(R.string.tap_search_to_look_for);
    }

    // a search request is ongoing, show the loading state
    public void search_in_progress() {
        search_progress.setVisibility(View.VISIBLE);
        add_place.setVisibility(View.GONE);
        search_info_2.setVisibility(View.GONE);
    }

    // search finished; on failure (no places for the given name)
    // offer to add a new place
    public void search_finished(boolean failed) {
        // The add-place offer only appears when a query adapter is the one on screen.
        search_progress.setVisibility(View.GONE);
        if (failed &&
            (isSelected(photoQueryAdapter) ||
                isSelected(locationQueryAdapter))) {
            show_searchbar(true);
            setContentMode(CONTENT_ADD_NEW_VENUE);
            search_info.setText(R.string.we_cant_find);
            search_info_2.setVisibility(View.VISIBLE);
            search_info_2.setText(R.string.would_you_like_to_add_it);
            add_place.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Guards onMapReady so that a map delivered after onStop is not used.
     */
    private boolean isStarted = false;

    @Override
    public void onStart() {
        super.onStart();

        isStarted = true;
        mapView.getMapAsync(this);

        // nextInt(30) gives 0 to 29, so the delay is 34 to 63 seconds. For example, 0 gives 31 +
        // 3.14159 = 34.14, which truncates to 34, or 34000 ms.
        int randomTimeoutDelay = (int)(new Random().nextInt(30) + 31 + Math.PI);
        timeoutHandler.postDelayed(locationTimeout, randomTimeoutDelay * 1000);

        // With an EXIF point, the page shows the photo pin and flies there. Otherwise it hides the
        // search bar and flies to the device location.
        if (exifLatLng != null) {
            buildMarker();
            fly_to_photo_location();
        } else {
            show_searchbar(false);
            fly_to_current_location();
        }

        // Checks location permission on every start. The outcome arrives as an
        // OnLocationPermission or OnLocationDenied event.
        PermissionControl.with((BaseActivity)getActivity())
            .require(android.Manifest.permission.ACCESS_FINE_LOCATION)
            .eventSuccess(new OnLocationPermission())
            .eventFailure(new OnLocationDenied())
            .check();
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();

        // Runs the permission check again whenever the page becomes visible and permission is
        // still missing.
        if (!haveLocationPermission()) { // re-check permission whenever the page becomes visible
            PermissionControl.with((BaseActivity)getActivity())
                .require(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .eventSuccess(new OnLocationPermission())
                .eventFailure(new OnLocationDenied())
                .check();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Enables the my-location layer so the map reports fixes to the listener, while hiding the
        // map's own location and zoom buttons.
        if (isStarted) {
            map = googleMap;
            if (map != null) {
                map.getUiSettings().setZoomControlsEnabled(false);
                if (haveLocationPermission())
                    map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                if (listener == null)
                    listener = new MapLocationListener(this);
                map.setOnMyLocationChangeListener(listener);
            }
        }
    }

    @Subscribe
    public void onLocationPermission(OnLocationPermission locationPermission) {
        // haveLocationPermission requires both fine and coarse location to be granted.
        if (haveLocationPermission())
            map.setMyLocationEnabled(true);
    }

    @Subscribe
    public void onLocationDenied(OnLocationDenied locationDenied) {
        // Without location permission, the page is skipped by moving straight to page 1.
        if (upload != null)
            upload.navigateToPage(1);
    }

    private boolean haveLocationPermission() {
        return  ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onStop() {
        // Detaches the map listener and clears its weak reference, then cancels the pending
        // location timeout.
        if (map != null) {
            map.setOnMyLocationChangeListener(null);
        }

        if (listener != null) {
            listener.tearDown();
            listener = null;
        }

        timeoutHandler.removeCallbacks(locationTimeout);
        super.onStop();
        isStarted = false;
    }

    private Handler timeoutHandler = new Handler();
    /**
     * Runs once per onStart after the random delay. If location services are on but the shown
     * adapter still has no location, it shows the "location is off" text. Any exception it throws
     * is swallowed.
     */
    private Runnable locationTimeout = new Runnable(){
        @Override
        public void run() {
            try {checkLocation();} catch (Throwable t) {}
        }

        void checkLocation() {
            if (Tools.isLocationEnabled() && !newAdapter.hasLocation()) {
                if (getUserVisibleHint() && (newAdapter.type() == LOCATION_ADAPTER || newAdapter.type() == LOCATION_QUERY_ADAPTER)) {
                    bar_flipper_text.setText(R.string.your_location_is_off);
                    setContentMode(CONTENT_VENUE_LIST);
                }
                timeoutHandler.removeCallbacks(this);
            }
        }
    };

    /**
     * Draws a square crop of the photo into the middle of the pin image, adds it as the map marker
     * at the EXIF point, and records the pin height for camera offsets. Any failure leaves no
     * marker.
     */
    void buildMarker() {
        try {
            if (upload != null &&
                exifLatLng != null &&
                map != null) {
                Bitmap pin = BitmapFactory.decodeResource(getResources(), R.drawable.marker),
                    canvas_bitmap = pin.copy(pin.getConfig(), true);
                pin.recycle();

                // The photo is decoded synchronously, sampled down near the pin's size, and
                // scaled to it.
                String filename = upload.specs().filteredFilename;
                Point size = EffectProcessorService.getBitmapSize(filename);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Picks a sample size near the pin's size, never below 1. For example, a 4000x3000
                // photo with a 100x120 pin gives min(40, 25) = 25.
                options.inSampleSize = Math.max(1, Math.min(size.x / pin.getWidth(), size.y / pin.getHeight()));
                Bitmap full = BitmapFactory.decodeFile(filename, options);
                Bitmap thumb = Bitmap.createScaledBitmap(full, pin.getWidth(), pin.getHeight(), true);
                // createScaledBitmap can return its input unchanged, so the source is only
                // recycled when a new bitmap was made.
                if (full != thumb) full.recycle();

                Canvas canvas = new Canvas();
                canvas.setBitmap(canvas_bitmap);

                // Centres a square crop. For example, a 100x120 thumb gives sz = 100, xp = 0 and
                // yp = 10.
                int sz = Math.min(thumb.getWidth(), thumb.getHeight()),
                    xp = (thumb.getWidth() - sz) / 2, yp = (thumb.getHeight() - sz) / 2;
                Rect src = new Rect(xp, yp, xp + sz, yp + sz);

                float u = 0.20f;
                int w = pin.getWidth(), h = pin.getHeight();
                // Insets the target by 20% on each side. For example, a 100x120 pin gives the rect
                // (20, 24, 80, 96).
                Rect dst = new Rect((int)(w * u), (int)(h * u), (int)(w * (1 - u)), (int)(h * (1 - u)));

                Paint p = new Paint();
                canvas.drawBitmap(thumb, src, dst, p);

                marker = map.addMarker(new MarkerOptions()
                    .anchor(.5f, 1)
                    .position(exifLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(canvas_bitmap)));

                markerH = canvas_bitmap.getHeight();
                // thumb_sq must be built before thumb is recycled on the next line.
                thumb_sq = ImageHelper.getRoundedCornerBitmapSq(thumb, 7, (int)(w * .4));

                thumb.recycle();
                canvas_bitmap.recycle();
            }
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Each resume asks the chosen adapter to refresh, then registers for queue events and
        // shows progress if a request is still pending.
        updateAdapter();

        App.queue.registerListener(suggestionListener);

        checkOngoing();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        App.queue.unregisterListener(suggestionListener);
    }

    /**
     * Type codes passed to each VenueAdapter and compared with SuggestionsRequest.adapter_type.
     * cancellAllRequests loops over 0 to 3, which covers these four values.
     */
    private static final int PHOTO_ADAPTER = 0, PHOTO_QUERY_ADAPTER = 1, LOCATION_ADAPTER = 2, LOCATION_QUERY_ADAPTER = 3;
    public String query;

    /**
     * Animates to pos over 150 ms. With an offset, it then converts the pixel offset to degrees
     * from the span between the map's top-left and bottom-right corners and animates again. For
     * example, with a height of 800 px, a latitude span of -0.02 and offY = -60, the centre moves
     * 0.0015 degrees north, placing pos 60 px below the centre.
     */
    private void centerMap(final LatLng pos, final int offX, final int offY, final int zoom) {
        if (map != null) {
            GoogleMap.CancelableCallback callback = null;
            if (offX != 0 || offY != 0) {
                callback = new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        try {
                            LatLng se = map.getProjection().fromScreenLocation(new Point(0, 0)),
                                ne = map.getProjection().fromScreenLocation(new Point(mapView.getWidth(), mapView.getHeight()));
                            double dLon = offX * (ne.longitude - se.longitude) / mapView.getWidth() + pos.longitude;
                            double dLat = offY * (ne.latitude - se.latitude) / mapView.getHeight() + pos.latitude;
                            LatLng latlng = new LatLng(dLat, dLon);
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom), 30, null);
                        } catch (NullPointerException npe) {
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                };
            }

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom), 150, callback);
        }
    }

    /**
     * Only acts when the shown list is empty. Without a location, it shows either the
     * turn-location-on view or the progress view, depending on location services. With a pending
     * request, it shows progress.
     */
    public void location_off_or_loading() {
        VenueAdapter adapter = getAdapter(venue_list);
        if (adapter == null || adapter.isEmpty()) {
            if (adapter != null && !adapter.hasLocation()) {
                if (!Tools.isLocationEnabled()) {
                    bar_flipper_text.setText(R.string.your_location_is_off);
                    setContentMode(CONTENT_TURN_LOCATION_ON);
                }
                else {
                    bar_flipper_text.setText(R.string.loading_location);
                    setContentMode(CONTENT_PROGRESS_BAR);
                }
            }
            else if (adapter != null && ongoingRequest(adapter.type()) != null) {
                bar_flipper_text.setText(R.string.loading_location);
                setContentMode(CONTENT_PROGRESS_BAR);
            }
            // Whenever location services are on, the status text ends as "loading", overriding the
            // text set above.
            if (Tools.isLocationEnabled())
                bar_flipper_text.setText(R.string.loading_location);
        }
    }

    public void show_searchbar(boolean value) {
        // Flipper child 1 is the search bar and child 0 is the status text. The status text is
        // also refreshed.
        bar_flipper.setDisplayedChild((value) ? 1 : 0);
        bar_flipper_text.setText(
            Tools.isLocationEnabled() ? R.string.loading_location : R.string.your_location_is_off);
    }

    public void location_loaded(Suggestions list) {
        show_searchbar(true);
        setContentMode(CONTENT_VENUE_LIST);

        if (list != null && list.city != null && !TextUtils.isEmpty(list.city.name)) {
            String s = App.the().getString(R.string.search_for_a_place_in, list.city.name);
            search.setQueryHint(s);
        }
        try {
            // A missing list or query point throws NullPointerException, which is caught, leaving
            // the camera where it is.
            LatLng pos = new LatLng(list.query.lat, list.query.lng);
            if (pos != null)
                centerMap(pos, 0, (exifModeOn) ? -markerH / 2 : 0, VENUE_ZOOM_LVL);
        } catch (NullPointerException npe) {
        }
    }

    @OnClick(R.id.finder)
    void finder_pressed(View button) {
        // With an EXIF point, the button toggles between photo and device mode. Without one, it
        // just re-centres on the device.
        if (exifLatLng != null) {
            exifModeOn = !exifModeOn;
            if (!exifModeOn) {
                if (marker != null) marker.setVisible(false);
                fly_to_current_location();
            } else {
                if (marker != null) marker.setVisible(true);
                fly_to_photo_location();
            }
        } else {
            fly_to_current_location();
        }
        // Only refetches when the chosen adapter has nothing to show.
        if (newAdapter.getCount() == 0) {
            updateAdapter();
        }
    }

    @OnClick(R.id.skip)
    void skip_pressed(View skip) {
        if (upload != null) {
            new Track.Event("photo location")
                .param("location", false)
                .send();
            // The String cast selects the setVenue overload that takes a suggestion id rather than
            // a Suggestions list.
            upload.state().setVenue(null, (String) null, false);
            upload.navigateToPage(1);
        }
    }

    @OnClick(R.id.turn_location_on)
    void turn_location_on_pressed(View v) {
        Activity a = getActivity();
        if (a != null)
            a.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @OnClick(R.id.add_place)
    void add_place_pressed(View v) {
        if (upload != null) {
            String name = search.getQuery().toString();
            // A query that is only whitespace does nothing.
            if (TextUtils.isEmpty(name.trim())) return;

            Venue venue = new Venue();
            venue.name = search.getQuery().toString().trim();
            venue.newLocation = true;

            // Coordinates come from the EXIF point in photo mode, else from currentLocation. With
            // neither, the venue is flagged noLocation.
            if (exifLatLng != null && exifModeOn) { /* pick from EXIF location */
                venue.newLat = exifLatLng.latitude;
                venue.newLon = exifLatLng.longitude;
            } else if (currentLocation != null) { /* pick from location API */
                venue.newLat = currentLocation.getLatitude();
                venue.newLon = currentLocation.getLongitude();
            } else {
                venue.noLocation = true;
            }

            upload.state().setVenue(venue, getAdapter(venue_list).suggestion, true);

            upload.navigateToPage(1);
            // The new venue is stored and the page changes before EE_AddVenueTask starts with the
            // upload's id.
            new EE_AddVenueTask(venue, upload.uploadId()).start();
        }
    }

    void fly_to_photo_location() {
        centerMap(exifLatLng, 0, -markerH / 2, VENUE_ZOOM_LVL);
        // exifModeOn must be set before resolveAdapter so the photo adapters are picked. The
        // finder button is shown unselected in photo mode.
        exifModeOn = true;
        resolveAdapter();
        finder.setSelected(false);
        show_searchbar(true);
    }

    void fly_to_current_location() {
        // Resolves with the current exifModeOn, which finder_pressed has already set to false when
        // leaving photo mode.
        resolveAdapter();

        Location loc = null;
        // Prefers the map's own fix, then falls back to the fused provider.
        if (map != null && map.isMyLocationEnabled())
            loc = map.getMyLocation();

        if (loc == null)
            loc = App.the().getFusedLocationProvider().getLocation();

        LatLng latlng;
        // A fix more accurate than 100 m gets venue zoom. It is stored only when no
        // currentLocation exists, later changes come through accomodate_location.
        if (loc != null && loc.hasAccuracy() && loc.getAccuracy() < 100) {
            latlng = new LatLng(loc.getLatitude(), loc.getLongitude());
            centerMap(latlng, 0, 0, VENUE_ZOOM_LVL);
            if (currentLocation == null) {
                currentLocation = loc;
                updateAdapter();
            }
            finder.setSelected(true);
            show_searchbar(true);
        }
        // city stuff
        else {
            // Fallback path: a coarse or accuracy-less fix only centres the map at city zoom.
            loc = App.the().getFusedLocationProvider().getLocation();
            if (loc == null) {
                location_off_or_loading();
                show_searchbar(false);
            }
            else {
                latlng = new LatLng(loc.getLatitude(), loc.getLongitude());
                centerMap(latlng, 0, 0, CITY_ZOOM_LVL);

                // avoid updating adapter for anything older than 60s
                if (loc.getTime() > System.currentTimeMillis() - 60000) {
                    // Suggestions are fetched only if the fix is newer than 60000 ms, otherwise
                    // the map moves but the list is not refreshed.
                    updateAdapter();
                    finder.setSelected(true);
                    show_searchbar(true);
                }
            }
        }
    }

    public void accomodate_location(Location loc) {
        // Accepts only fixes more accurate than 100 m, and only if it is the first one or it moved
        // more than 200 m. For example, a 150 m move is ignored and refreshes nothing.
        if (loc.hasAccuracy() &&
            loc.getAccuracy() < 100) {
            if (currentLocation == null ||
                loc.distanceTo(currentLocation) > 200) {
                currentLocation = loc;
                updateAdapter();
            }
        }
    }

    protected void setContentMode(int mode) {
        // mode is one of the CONTENT_ constants, used as a child index.
        content_flipper.setDisplayedChild(mode);
    }

    protected int getContentMode() {
        return content_flipper.getDisplayedChild();
    }

    // IPhotoComposition.Callback
    @Override
    public void noLongerSelected() {
        hideKeyboard();
        // Leaving the page cancels pending suggestion requests for all four adapter types.
        cancellAllRequests();
    }

    // IPhotoComposition.Callback
    @Override
    public void onSelected() {
        awaitingCitySuggestion = false;
        venue_list.setSelection(0);
        // The skip button is hidden when the upload state already reports no location.
        skipButton.setVisibility(upload.state().noLocation() ? View.GONE : View.VISIBLE);
    }

    // IPhotoComposition.Callback
    @Override
    public boolean onBackPressed() {
        // Returns false, so this page never consumes the back press.
        return false;
    }

    // IPhotoComposition.Callback
    @Override
    public String getPageName() {
        return "places";
    }

    // IPhotoComposition.Callback ends

    private void checkOngoing() {
        // Shows the progress view on resume if the shown adapter is empty and still has a request
        // in the queue.
        VenueAdapter adapter = getAdapter(venue_list);
        if (adapter != null) {
            SuggestionsRequest req = ongoingRequest(adapter.type());
            if (req != null && adapter.isEmpty())
                setContentMode(CONTENT_PROGRESS_BAR);
        }
    }

    /**
     * Returns the first queued SuggestionsRequest for the given adapter type, or null if there is
     * none.
     */
    private SuggestionsRequest ongoingRequest(int type) {
        SuggestionsRequest req = null;
        for (Request r : App.queue.ongoing()) {
            if (!(r instanceof SuggestionsRequest)) continue;
            if (((SuggestionsRequest)r).adapter_type() == type) {
                req = (SuggestionsRequest)r;
                break;
            }
        }
        return req;
    }

    // cancel the suggestion requests of all four adapter types
    private void cancellAllRequests() {
        for (int i = 0; i < 4; i++)
            App.queue.cancelAll(SuggestionsRequest.REQUEST_TAG(i));
    }

    @Subscribe
    public void onKeyboardEvent(KeyboardDetector.Event e) {
        // While the keyboard is up, the map and top bar are hidden to give the list room.
        if (e.isShown) {
            map_layout.setVisibility(mapVisibility(View.GONE));
            top_bar.setVisibility(View.GONE);
        }
        else {
            map_layout.setVisibility(mapVisibility(View.VISIBLE));
            top_bar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Height in pixels of the last pin bitmap built by buildMarker. It stays 0 when there is no
     * marker, so the camera offset is then 0.
     */
    int markerH = 0;

    int mapVisibility(int defaultValue) {
        // Google Play services must be available; otherwise the result is GONE whatever
        // defaultValue is.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.the()) != ConnectionResult.SUCCESS)
            return View.GONE;
        return defaultValue;
    }
}
