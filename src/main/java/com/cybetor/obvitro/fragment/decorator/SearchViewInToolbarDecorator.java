/*
 * Puts an expanded SearchView into the toolbar, filled with the query from the arguments, and
 * relays what is typed onto the activity's bus. Each text change becomes a SearchFilterEvent and
 * each submit becomes an OnTap.Search whose type depends on the selected pager page. When the
 * arguments mark an existing search (type 17), the keyboard and focus are suppressed at menu
 * creation, on resume and on expand, and the clear item is removed. The clear item posts a task to
 * Threading.BG that empties the stored suggestion lists. Collapsing the view navigates up instead
 * of collapsing.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.bus.SearchFilterEvent;
import com.cybetor.obvitro.fragment.ViewPagerFragment;
import com.cybetor.obvitro.storage.AlbumStorage;
import com.cybetor.obvitro.storage.UserStorage;
import com.cybetor.obvitro.utils.Threading;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.storage.Storage;
import com.squareup.otto.Bus;

public class SearchViewInToolbarDecorator extends Decorator implements MenuItemCompat.OnActionExpandListener,
		SearchView.OnQueryTextListener,
		Decorator.MenuDecorator {

	private MenuItem searchItem;
	private SearchView searchView;
	private ViewPagerFragment fragment;
	private Bus bus;
	private boolean isSearch;
	private String query;

	@Override
	public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
		bus = BusService.get(fragment.getActivity());
		this.fragment = (ViewPagerFragment) fragment;
		// getInt returns 0 when the key is missing, so only an explicit type 17 counts as an
		// existing search.
		isSearch = fragment.getArguments().getInt("NavIntent.key.type") == 17;
		query = fragment.getArguments().getString("NavIntent.key.searchQuery");
	}

	@Override
	public void onCreateOptionsMenu(Fragment fragment, Toolbar toolbar) {

		toolbar.inflateMenu(R.menu.menu_search);

		Menu menu = toolbar.getMenu();
		searchItem = menu.findItem(R.id.menu_item_search_menu_search);
		// Registered before expandActionView below, so the expand callback sees this decorator's
		// isSearch check.
		MenuItemCompat.setOnActionExpandListener(searchItem, this);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setIconified(false);
		searchView.setSubmitButtonEnabled(false);
		searchView.setQueryHint(searchView.getResources().getString(R.string.search_hint));
		searchView.setOnQueryTextListener(this);

		// Each inner SearchView part is adjusted only if it is found.
		View v = searchView.findViewById(R.id.search_src_text);
		if (v != null) {
			v.setPadding(0, 0, 0, 0);
		}

		v = searchView.findViewById(R.id.search_edit_frame);
		if (v != null) {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) lp).leftMargin = 0;
			}
		}

		MenuItemCompat.expandActionView(searchItem);
		// false means the query is only shown, not submitted, so onQueryTextSubmit does not fire
		// here.
		searchView.setQuery(query,false);

		if (isSearch) {
			searchView.clearFocus();
			Tools.hideKeyboard(searchView);
			// An existing search has no clear item, so onOptionsItemSelected can only get it on
			// the suggestion screen.
			menu.removeItem(R.id.menu_item_search_menu_clear);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		if (item.getItemId() == R.id.menu_item_search_menu_clear) {
			// Returns true to mark the item handled once the clear task is queued, not once it has
			// run.
			Threading.BG.post("Clear suggestion storage", clearSuggestionStorage);
			ret = true;
		}
		return ret;
	}

	/**
	 * Static, so the queued task holds no reference to this decorator or its fragment.
	 */
	private static final Runnable clearSuggestionStorage = new Runnable() {
		@Override
		public void run() {
			// clear the stored search suggestion lists
			clear(AlbumStorage.getInstance().obtainList("searchSuggestionListAlbum"));
			clear(UserStorage.getInstance().obtainList("searchSuggestionListUser"));
		}

		private void clear(Storage.List list) {
			// An empty in-memory list is first loaded synchronously; it is then cleared and saved
			// synchronously within the same task.
			if (list.size() == 0) {
				list.loadSync();
			}
			list.clear();
			list.saveSync();
		}

	};


	@Override
	public void onResume() {
		if (isSearch) {
			searchView.clearFocus();
			Tools.hideKeyboard(searchView);
			// Hides the keyboard now and once more when the view's queued work runs.
			searchView.post(hideKeyboard);
		}
	}

	private Runnable hideKeyboard = new Runnable() {

		@Override
		public void run() {
			if (SearchViewInToolbarDecorator.this.isSearch) {
				searchView.clearFocus();
				Tools.hideKeyboard(searchView);
			}
		}
	};

	@Override
	public void onDestroyView() {
		// onMenuItemActionCollapse checks for this null; the query callbacks use searchView
		// without a check.
		searchView = null;
	}

	@Override
	public void onDestroy() {
		fragment = null;
		bus = null;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem menuItem) {
		// keep the keyboard hidden when showing an existing search
		if (isSearch) {
			searchView.clearFocus();
			Tools.hideKeyboard(searchView);
		}
		// Always allows the expansion.
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem menuItem) {
		if (searchView != null) {
			Tools.hideKeyboard(searchView);
			// Returning false suppresses the collapse, so the screen is left through up navigation
			// instead.
			BaseActivity.onUpPressed(fragment.getActivity(), true);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		Tools.hideKeyboard(searchView);
		// first page searches albums, second page users
		int searchType = fragment.getCurrentSelected() == 0 ? 2 : 1;
		bus.post(new OnTap.Search(s, searchView, searchType));
		return true;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		// Sends both the current text and the query this screen was opened with.
		bus.post(new SearchFilterEvent(s, query));
		return true;
	}
}
