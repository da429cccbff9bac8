/*
 * Sets up a two-page search screen and the count headers of its result lists. The outer decorator
 * gives the pager an Adapter that builds an album search list at page 0 and a user search list at
 * page 1, both for the query in the fragment's arguments. Declutter reads the totals from each
 * parsed response and posts them as a SearchTotalsEvent on the global bus.
 * SearchResultCountDecorator picks these up only for running search lists, while suggestion lists
 * show a fixed label and never register. The displayed count is kept across recreation under
 * KEY_COUNT.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.fragment.ViewPagerFragment;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.utils.FormatUtils;
import com.cybetor.obvitro.utils.UiRunnable;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchScreenDecorator extends Decorator implements Decorator.PagerInstigator {
	private ViewPagerFragment fragment;

	@Override
	public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
		// The host must be a ViewPagerFragment, or this cast throws.
		this.fragment = (ViewPagerFragment) fragment;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if(Build.VERSION.SDK_INT >= 21) {
			// Only applied on API 21 and above; older versions keep the toolbar's elevation.
			ViewCompat.setElevation(view.findViewById(R.id.toolbar), 0);
		}
	}

	@Override
	public void onDestroy() {
		// After this, getPagerAdapter would fail on the null fragment, so it is only valid between
		// onCreate and onDestroy.
		fragment = null;
	}

	@Override
	public PagerAdapter getPagerAdapter(FragmentManager fm) {
		// If the arguments lack the query key, the adapter receives null as its query.
		return new Adapter(fm, fragment.getArguments().getString("NavIntent.key.searchQuery"));
	}

	@Override
	public boolean setupTabs(TabLayout tab) {
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.screen_search;
	}

	/**
	 * Adds a header row to a recycler list that shows either a fixed label (suggestion lists) or
	 * the number of results (search lists), and keeps that number in step with SearchTotalsEvent.
	 */
	public static class SearchResultCountDecorator extends Decorator implements Decorator.RecyclerDecorator, Runnable {
		/**
		 * The four list kinds; type holds one of them, fixed in onCreate.
		 */
		private static final int SEARCH_LIST_TYPE_SUGGESTION_USERS = 0;
		private static final int SEARCH_LIST_TYPE_SUGGESTION_ALBUMS = 1;
		private static final int SEARCH_LIST_TYPE_ALBUMS = 2;
		private static final int SEARCH_LIST_TYPE_USERS = 3;
		private int type;

		private TextView textView;

		private int count = 0;

		private Runnable uiRunnable = new UiRunnable(this);

		@Override
		public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
			// be sure to check for listName
			Bundle args = fragment.getArguments();
			// A fresh start begins at 0; a recreated one resumes the last shown count.
			count = savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_COUNT, 0);
			// A listName key marks a suggestion list, and type 18 selects albums. Example: type 18
			// with listName gives SUGGESTION_ALBUMS, type 18 without it gives ALBUMS, and any
			// other or missing type (-1) gives the users variant.
			if (args.containsKey("NavigationIntent.key.listName")) {
				type = args.getInt("NavIntent.key.type", -1) == 18 ?
						SEARCH_LIST_TYPE_SUGGESTION_ALBUMS :
						SEARCH_LIST_TYPE_SUGGESTION_USERS;
			} else {
				type = args.getInt("NavIntent.key.type", -1) == 18 ?
						SEARCH_LIST_TYPE_ALBUMS :
						SEARCH_LIST_TYPE_USERS;
			}
		}

		@Override
		public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
			// Not attached to the parent here, because the wrap adapter adds it as a header below.
			textView = (TextView) LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.section_row, recyclerView, false);

			// suggestion lists show a fixed label, search lists the result count
			if (type == SEARCH_LIST_TYPE_SUGGESTION_USERS || type == SEARCH_LIST_TYPE_SUGGESTION_ALBUMS) {
				textView.setText(R.string.most_recent);
			} else {
				// Shows the current count, either restored or 0, until the first event arrives.
				run();
			}

			// On tablets, only user lists drop the header's padding.
			if (App.getDeviceInfo().isTablet && (type == SEARCH_LIST_TYPE_USERS || type == SEARCH_LIST_TYPE_SUGGESTION_USERS)) {
				textView.setPadding(0, 0, 0, 0);
			}
			wrapAdapter.addHeader(textView);
		}

		@Override
		public void onStart() {
			// only running search lists (not suggestions) will receive updates
			if (type != SEARCH_LIST_TYPE_SUGGESTION_USERS &&
					type != SEARCH_LIST_TYPE_SUGGESTION_ALBUMS) {
				// onStop checks the same condition, and type never changes after onCreate, so each
				// register is paired with one unregister.
				App.the().getGlobalBus().register(this);
			}
		}

		@Override
		public void onStop() {
			// we will only register for users or albums
			if (type != SEARCH_LIST_TYPE_SUGGESTION_USERS &&
					type != SEARCH_LIST_TYPE_SUGGESTION_ALBUMS) {
				App.the().getGlobalBus().unregister(this);
			}
		}

		@Override
		public void run() {
			// Declutter posts -1 when a total is missing, so an event with totalUsers -1 shows as
			// 0 results here.
			if (count < 0) {
				count = 0;
			}
			// The plural form is chosen from the raw count, and the formatted number fills the
			// text.
			String text = textView.getResources().getQuantityString(R.plurals.numberResults, count, FormatUtils.formatLongNumber(count));
			textView.setText(text);
		}

		@Subscribe
		public void onResultCount(SearchTotalsEvent event) {
			// Only ALBUMS and USERS lists register, so any type other than ALBUMS reads the user
			// total.
			if (type == SEARCH_LIST_TYPE_ALBUMS) {
				count = event.totalAlbums;
			} else {
				count = event.totalUsers;
			}
			// Bus events go through the wrapper rather than calling run() directly.
			uiRunnable.run();
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			// Read back by onCreate on recreation.
			outState.putInt(KEY_COUNT, count);
		}

	}

	/**
	 * Extracts the "<type>.items" array from a search response and broadcasts the totals it finds.
	 */
	public static class Declutter extends PathDeclutter {

		public static final String TYPE_USER = "users";
		public static final String TYPE_ALBUM = "albums";
		int totalUsers;
		int totalAlbums;
		String type;

		public Declutter(String type) {
			// For TYPE_ALBUM this gives the path "albums.items".
			super(type+".items");
			this.type = type;
		}

		@Override
		public JSONArray jsonArray(JSONObject obj) {
			// A missing total becomes -1, which is not treated as empty below.
			totalUsers = obj.optInt("totalUsers", -1);
			totalAlbums = obj.optInt("totalAlbums", -1);

			// Both totals are posted on every parse, whichever type this instance extracts.
			App.the().getGlobalBus().post(new SearchTotalsEvent(totalUsers, totalAlbums));

			if (TYPE_ALBUM.equals(type)) {
				// A total of exactly 0 yields an empty array without reading the path, while -1
				// (missing) still falls through to the path lookup.
				return totalAlbums == 0 ? new JSONArray() : super.jsonArray(obj);
			} else {
				return totalUsers == 0 ? new JSONArray() : super.jsonArray(obj);
			}
		}
	}

	/**
	 * Fixed two-page adapter that creates a search list fragment for each page.
	 */
	private static class Adapter extends FragmentPagerAdapter {
		private final String query;

		public Adapter(FragmentManager fm, String query) {
			super(fm);
			this.query = query;
		}

		@Override
		public Fragment getItem(int position) {
			final RecyclerViewFragment rv = new RecyclerViewFragment();
			// Page 0 searches albums; any other position searches users.
			rv.setArguments(position == 0
					? NavigationIntent.getSearchAlbum(query)
					: NavigationIntent.getSearchUsers(query));
			return rv;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles use the plural resources with quantity 0, so the form for zero is shown, not
			// a count.
			return position == 0
					? App.the().getResources().getQuantityString(R.plurals.numberAlbums, 0)
					: App.the().getResources().getQuantityString(R.plurals.numberPersons, 0);
		}
	}

	/**
	 * Namespaced by class, e.g.
	 * "com.cybetor.obvitro.fragment.decorator.SearchScreenDecorator.SearchResultCountDecorator.key.count".
	 */
	private static final String KEY_COUNT = SearchResultCountDecorator.class.getCanonicalName() + ".key.count";
	/**
	 * Carries both totals from one response; SearchResultCountDecorator picks the one that matches
	 * its list.
	 */
	public static class SearchTotalsEvent {
		public final int totalUsers;
		public final int totalAlbums;

		public SearchTotalsEvent(int totalUsers, int totalAlbums) {
			this.totalUsers = totalUsers;
			this.totalAlbums = totalAlbums;
		}
	}
}
