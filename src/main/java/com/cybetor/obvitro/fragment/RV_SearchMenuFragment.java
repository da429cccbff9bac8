/*
 * Adds a collapsible search action to the options menu and reports its expand and collapse on the
 * Otto bus. onCreate fetches the bus and enables the menu, and onCreateOptionsMenu inflates the
 * search and clear items and wires the SearchView to this fragment. The expand listener toggles
 * the clear item and posts an OnMenuActionViewEvent. Back and up presses collapse an expanded
 * search first. Between onStart and onStop the fragment also listens for SearchVisibilityEvent to
 * show or hide its menu items.
 */
package com.cybetor.obvitro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnMenuActionViewEvent;
import com.cybetor.obvitro.navi.DeviceNavigation;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.Album;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class RV_SearchMenuFragment extends Fragment
        implements DeviceNavigation, MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {

    public static final String TAG = RV_SearchMenuFragment.class.getCanonicalName();

    private MenuItem searchItem, clearItem;

    private SearchView searchView;

    private Bus bus;

    // album invite
    private Album album;

    @Override
    public void onStart() {
        super.onStart();
        // Registering here relies on the bus set in onCreate; @Subscribe methods receive events
        // only until the unregister call in onStop.
        bus.register(this);
    }

    @Override
    public void onStop() {
        bus.unregister(this);
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bus is fetched once per fragment instance and reused across start and stop cycles.
        if (bus==null)
            bus = BusService.get(getActivity());

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.rv_menu_search, menu);
        searchItem = menu.findItem(R.id.menu_item_search_menu_search);
        clearItem = menu.findItem(R.id.menu_item_search_menu_clear);
        // This fragment serves as both the query listener and the expand listener.
        searchView = configureSearchView(getActivity(), searchItem, this, this);
    }

    @Override
    public boolean onUpNavigationPressed() {
        return collapseActionView();
    }

    @Override
    public boolean onBackPressed() {
        return collapseActionView();
    }

    // Private methods
    // ===============

    private boolean collapseActionView() {
        // Returns false when there is no search item yet or it is not expanded; otherwise returns
        // what the collapse call reports.
        return searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem)
                ? MenuItemCompat.collapseActionView(searchItem)
                : false;
    }

    // Implement: MenuItemCompat.OnActionExpandListener
    // ================================================

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        // The clear item is shown only while search is open; returning true lets the expansion go
        // ahead.
        if (clearItem != null) clearItem.setVisible(true);
        bus.post(new OnMenuActionViewEvent(2));
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        if (clearItem != null) clearItem.setVisible(false);
        // Hides the soft keyboard that the search field opened.
        if (searchView != null) Tools.hideKeyboard(searchView);
        bus.post(new OnMenuActionViewEvent(1));
        return true;
    }

    // Implement SearchView.OnQueryTextListener
    // ========================================

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    // Public interface
    // ================

    public static SearchView configureSearchView(
            Context ctx,
            MenuItem searchItem,
            SearchView.OnQueryTextListener queryTextListener,
            MenuItemCompat.OnActionExpandListener actionExpandListener) {
        MenuItemCompat.setOnActionExpandListener(searchItem, actionExpandListener);
        // The item's action view must be an android.support.v7.widget.SearchView or the cast
        // throws; the configured view is returned to the caller.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(ctx.getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(queryTextListener);

        return searchView;
    }

    @Subscribe
    public void onSearchVisibilityEvent(SearchVisibilityEvent searchVisibilityEvent) {
        // Hides or shows the menu items this fragment contributed.
        setMenuVisibility(searchVisibilityEvent.show);
    }

    public void setAlbumInviteMode(Album album) {
        this.album = album;
        if (searchView == null) {

        }
    }

    public static class SearchVisibilityEvent {
        /**
         * Immutable event; show set to true makes the menu visible.
         */
        public final boolean show;
        public SearchVisibilityEvent(boolean show) {
            this.show = show;
        }
    }

}
