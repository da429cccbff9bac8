/*
 * Adds a search action view to the options menu. Expanding the view shows a clear item, while
 * collapsing it hides that item and the keyboard, and each change posts an OnMenuActionViewEvent
 * on the Otto bus (2 on expand, 1 on collapse). Back and up presses first collapse an expanded
 * search. The fragment is registered on the bus from start to stop, and a SearchVisibilityEvent
 * shows or hides its menu. Two static configureSearchView helpers set up a support or a platform
 * search view for any caller.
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
import android.view.View;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnMenuActionViewEvent;
import com.cybetor.obvitro.navi.DeviceNavigation;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.Album;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class SearchMenuFragment extends Fragment implements SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener, DeviceNavigation {

    public static final String TAG = SearchMenuFragment.class.getCanonicalName();

    private SearchView searchView;
    private MenuItem searchItem;
    private MenuItem clearItem;
    private Album album;
    private Bus bus;

    @Override
    public void onStart() {
        super.onStart();
        // The bus is obtained in onCreate, which runs before onStart, so it is set here.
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

        if(bus == null) {
            bus = BusService.get(getActivity());
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.rv_menu_search, menu);

        searchItem = menu.findItem(R.id.menu_item_search_menu_search);
        clearItem = menu.findItem(R.id.menu_item_search_menu_clear);

        // This fragment serves as both the query listener and the expand listener.
        searchView = configureSearchView(getActivity(), searchItem, SearchMenuFragment.this, SearchMenuFragment.this);
    }

	@Override
	public boolean onUpNavigationPressed() {
		return collapseActionView();
	}

	@Override
	public boolean onBackPressed() {
		return collapseActionView();
	}

	/**
	 * True only when search was expanded and collapsing succeeded, so the back or up press is
	 * consumed; otherwise false is returned.
	 */
	private boolean collapseActionView() {
		return searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem) && MenuItemCompat.collapseActionView(searchItem);
	}

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        // Menu items are null until onCreateOptionsMenu has run.
        if(clearItem != null)
            clearItem.setVisible(true);

        bus.post(new OnMenuActionViewEvent(2));
        // Returning true lets the action view expand; the collapse handler below likewise returns
        // true to allow collapsing.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        if(clearItem != null)
            clearItem.setVisible(false);

        if(searchView != null)
            Tools.hideKeyboard(searchView);

        bus.post(new OnMenuActionViewEvent(1));
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the SearchView's default submit handling; this fragment does not
        // use the query text.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    public static SearchView configureSearchView(Context context, MenuItem searchItem, SearchView.OnQueryTextListener queryTextListener, MenuItemCompat.OnActionExpandListener actionExpandListener) {
        MenuItemCompat.setOnActionExpandListener(searchItem, actionExpandListener);

        // The item's action view must be a support SearchView, or the cast throws.
        SearchView sv = (SearchView) searchItem.getActionView();
        sv.setSubmitButtonEnabled(false);
        sv.setQueryHint(context.getResources().getString(R.string.search_hint));
        sv.setOnQueryTextListener(queryTextListener);

        return sv;
    }

    /**
     * Sets up a platform search view that stands on its own (no menu item needed): hint, query and
     * suggestion listeners. Returns its search button, which callers keeping it expanded disable.
     */
    public static View configureSearchView(android.widget.SearchView sv, MenuItem searchItem, android.widget.SearchView.OnQueryTextListener queryTextListener, android.widget.SearchView.OnSuggestionListener suggestionListener, MenuItem.OnActionExpandListener actionExpandListener) {
        // The expand listener is attached only when a menu item is given.
        if (searchItem != null) searchItem.setOnActionExpandListener(actionExpandListener);
        sv.setSubmitButtonEnabled(false);
        sv.setQueryHint(sv.getContext().getResources().getString(R.string.search_hint));
        sv.setOnQueryTextListener(queryTextListener);
        sv.setOnSuggestionListener(suggestionListener);
        // Looks up the platform's internal "search_button" id; returns null if the view has no
        // such child.
        return sv.findViewById(sv.getResources().getIdentifier("search_button", "id", "android"));
    }

    @Subscribe
    public void onSearchVisibilityEvent(SearchVisibilityEvent event) {
        // Shows or hides every menu item contributed by this fragment, and arrives only while it
        // is registered between onStart and onStop.
        setMenuVisibility(event.show);
    }

    public void setAlbumInviteMode(Album album) {
        this.album = album;
        if(searchView == null) return;
    }

    /**
     * Bus event carrying the wanted menu visibility, handled by onSearchVisibilityEvent.
     */
    public static class SearchVisibilityEvent {
        final public boolean show;

        public SearchVisibilityEvent(boolean show) {
            this.show = show;
        }
    }
}
