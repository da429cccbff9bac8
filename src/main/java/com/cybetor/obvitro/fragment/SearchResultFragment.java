/*
 * Hosts a two-page swipeable search result screen, with albums at position 0 and users at 1, a
 * `SearchView` as the action bar's custom view, and two matching action bar tabs. The query comes
 * from saved state or the fragment arguments. `loadCount` fetches `totalAlbums` and `totalUsers`
 * from `/v2/search` to label the tabs and possibly switch pages. Submitting a different query
 * removes the old child pages, resets the counts and builds a new pager adapter. Pager swipes and
 * tab selections are kept in step in both directions. Opening an album or user from the results
 * adds it to the stored search suggestions.
 */
package com.cybetor.obvitro.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.android.volley.Response;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.callback.ActionBarHeightDetector;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.AlbumStorage;
import com.cybetor.obvitro.storage.SearchSuggestion;
import com.cybetor.obvitro.storage.SearchSuggestionStorage;
import com.cybetor.obvitro.storage.StorageListCursor;
import com.cybetor.obvitro.storage.UserStorage;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.mjolnir.ObjectRequest;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.SearchResult;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultFragment extends AbstractViewPagerFragment implements
        SearchView.OnQueryTextListener,
        AbstractNavigationFragment.NavigationListener,
        SearchView.OnSuggestionListener,
        SearchView.OnCloseListener,
        ActionBar.TabListener {

    private static final String TAG = "SearchResultFragment.tag.";

    /**
     * The counts and current query go into saved state, so recreation restores tab titles without
     * refetching; `onResume` fetches only while both counts are zero.
     */
    private static final String KEY_NUM_ALBUMS = "SearchResultFragment.key.numAlbums";
    private static final String KEY_NUM_USERS = "SearchResultFragment.key.numUsers";
    private static final String KEY_CURRENT_QUERY = "SearchResultFragment.key.currentQuery";

    /**
     * All count requests share this tag, so `loadCount` and `onPause` can cancel any outstanding
     * one.
     */
    private static final String SEARCH_RESULTS_REQUEST_TAG = "SEARCH_RESULTS_REQUEST_TAG";

    private SearchView searchView;
    private String searchQuery;
    /**
     * Filled by `onNavigateTo` and saved after each addition.
     */
    private Storage<SearchSuggestion>.List suggestionList;

    private int numberAlbums = 0;
    private int numberUsers = 0;

    public static String tag(String query) {
        return TAG;
    }

    /**
     * Looks up an existing fragment using the query string as tag; arguments are set only on a
     * newly created fragment, so a found fragment keeps its own.
     */
    public static SearchResultFragment getOrCreate(FragmentManager fm, Bundle args) {
        String tag = args.getString("NavIntent.key.searchQuery");
        SearchResultFragment f = (SearchResultFragment) fm.findFragmentByTag(tag);
        if (f == null) {
            f = new SearchResultFragment();
            f.setArguments(args);
        }
        return f;
    }

    @Override
    protected boolean isActionBarFragment() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The saved query wins over the argument, so a query submitted after creation survives
        // recreation.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY_CURRENT_QUERY)) {
            searchQuery = savedInstanceState.getString(KEY_CURRENT_QUERY);
        } else {
            searchQuery = getArguments().getString("NavIntent.key.searchQuery");
        }

        suggestionList = SearchSuggestionStorage.getList();
        // A fresh start leaves both counts at 0, which makes `onResume` fetch them.
        numberAlbums = savedInstanceState == null
                ? 0
                : savedInstanceState.getInt(KEY_NUM_ALBUMS);
        numberUsers = savedInstanceState == null
                ? 0
                : savedInstanceState.getInt(KEY_NUM_USERS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_NUM_ALBUMS, numberAlbums);
        outState.putInt(KEY_NUM_USERS, numberUsers);
        outState.putString(KEY_CURRENT_QUERY, searchQuery);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built before the base view because `setupActionBar` installs this field as the action
        // bar's custom view.
        searchView = new SearchView(getActivity());
        searchView.setIconified(false);
        searchView.setOnCloseListener(this);
        // Fills in the query without submitting it, then drops focus.
        searchView.setQuery(searchQuery, false);
        searchView.clearFocus();
        // The returned view, when present, is disabled.
        View v = SearchMenuFragment.configureSearchView(searchView, null, this, this, null);
        if (v != null) {
            v.setEnabled(false);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A query whose totals really are both 0 is fetched again on every resume.
        if (numberAlbums == 0 && numberUsers == 0) {
            loadCount();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels a pending count request so its response cannot update the tabs while paused.
        App.queue.cancelAll(SEARCH_RESULTS_REQUEST_TAG);
    }

    @Override
    protected void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setIcon(R.drawable.actionbar_icon);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(searchView);
        actionBar.setDisplayShowCustomEnabled(true);
        ActionBarHeightDetector.turnOnTabsWithAnimation(actionBar, getActivity());

        // Existing tabs are removed first so repeated setup does not duplicate them; the two tabs
        // match the pager's two pages, and the current page's tab is selected.
        actionBar.removeAllTabs();
        for (int i = 0; i < 2; i++) {
            ActionBar.Tab tab = actionBar.newTab().setTabListener(this);
            tab.setText(getPageTitle(i));
            actionBar.addTab(tab, getCurrentItem() == i);
        }
    }

    @Override
    protected boolean isSwipeAble() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPagerAdapter(new SearchPagerAdapter());
        setPagerListener(pageChangeListener);

        // The requested start position is applied once and then removed from the arguments, so a
        // later view recreation does not jump back to it.
        if (getArguments().containsKey("NavIntent.key.position")) {
            setCurrentItem(getArguments().getInt("NavIntent.key.position"));
            getArguments().remove("NavIntent.key.position");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // Only the clear item is offered here; the search item is removed because the `SearchView`
        // is already in the action bar.
        menu.removeItem(R.id.menu_item_search_menu_search);

        MenuItem item = menu.findItem(R.id.menu_item_search_menu_clear);
        item.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = false;
        switch (item.getItemId()) {
            case R.id.menu_item_search_menu_clear:
                // Empties the suggestion history and persists the empty list.
                SearchSuggestionStorage.getList().clear();
                SearchSuggestionStorage.getList().save();
                consume = true;
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }

        return consume;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Resubmitting the same query does nothing. A new query detaches the adapter, resets
        // counts and removes every child fragment, because `FragmentPagerAdapter` would otherwise
        // reuse the existing page fragments found by tag and keep showing the old results.
        if (!query.equals(searchQuery)) {
            Tools.hideKeyboard(searchView);
            setPagerAdapter(null);
            numberAlbums = 0;
            numberUsers = 0;
            searchQuery = query;
            // remove all search tabs of the previous query
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (android.support.v4.app.Fragment f : getChildFragmentManager().getFragments()) {
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
            // Runs the removals immediately so they are done before the new adapter asks for page
            // fragments.
            getChildFragmentManager().executePendingTransactions();
            // Titles show the zero-count text until `loadCount` delivers the new totals.
            updateTabText();
            loadCount();
            setPagerAdapter(new SearchPagerAdapter());
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the `SearchView`'s default handling.
        return false;
    }

    @Override
    public void onNavigateTo(Bundle navigation) {
        if (navigation.getInt("NavIntent.key.type") == 6) {
            String albumId = navigation.getString("NavIntent.key.albumId");
            Album a = AlbumStorage.getInstance().get(albumId);
            if (a != null) {
                SearchSuggestion ss = new SearchSuggestion();
                ss.album = a;
                suggestionList.add(ss);
                suggestionList.save();
            }
        } else if (navigation.getInt("NavIntent.key.type") == 7) {
            String userId = navigation.getString("NavIntent.key.userId");
            User u = UserStorage.getInstance().get(userId);
            if (u != null) {
                SearchSuggestion ss = new SearchSuggestion();
                ss.user = u;
                suggestionList.add(ss);
                suggestionList.save();
            }
        }
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // The suggestions adapter's cursor is expected to be a `StorageListCursor`. An album
        // suggestion takes precedence over a user, and returning true stops the `SearchView` from
        // handling the click itself.
        StorageListCursor c = (StorageListCursor) searchView.getSuggestionsAdapter().getCursor();
        c.moveToPosition(position);
        SearchSuggestion ss = (SearchSuggestion) c.get();
        if (ss.album != null) {
            getNavigation().navigateTo(NavigationIntent.getAlbum(ss.album));
        } else if (ss.user != null) {
            getNavigation().navigateTo(NavigationIntent.getUserProfile(ss.user));
        }
        return true;
    }

    @Override
    public boolean onClose() {
        // Keeps the search field expanded; returning true overrides the default close behaviour.
        searchView.setIconified(false);
        return true;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
        setCurrentItemWithAnimation(tab.getPosition());
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
        android.support.v4.app.Fragment f;
        // Reselecting a tab scrolls that page back to the top when its fragment is a
        // `ListFragment`.
        f = Tools.getFragmentByPosition(
                getChildFragmentManager(),
                getViewPager(),
                tab.getPosition());

        if (f instanceof ListFragment) {
            ((ListFragment) f).scrollToTop();
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
    }

    /**
     * Creates page fragments through the child fragment manager from the query current at creation
     * time, which is why `onQueryTextSubmit` replaces the adapter when the query changes. Position
     * 0 is the album search, position 1 the user search, and any other position yields null.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            android.support.v4.app.Fragment f;
            switch (position) {
                case 0:
                    f = NavigationIntent.getFragment(
                            getChildFragmentManager(),
                            NavigationIntent.getSearchAlbum(searchQuery));
                    break;
                case 1:
                    f = NavigationIntent.getFragment(
                            getChildFragmentManager(),
                            NavigationIntent.getSearchUsers(searchQuery));
                    break;
                default:
                    f = null;
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    protected int getFlags() {
        return 3;
    }

    private void updateTabText() {
        if (!isActionBarAvailable()) {
            return;
        }

        // Moves off an empty page when the other has results. Example: albums 0, users 5, on page
        // 0 gives page 1. Both empty or both non-empty leaves the page unchanged.
        if (numberAlbums == 0 && numberUsers > 0 && getCurrentItem() == 0) {
            setCurrentItem(1);
        } else if (numberAlbums > 0 && numberUsers == 0 && getCurrentItem() == 1) {
            setCurrentItem(0);
        }

        ActionBar actionBar = getActivity().getActionBar();
        // Selects the tab matching the page, then refreshes both tab titles from the current
        // counts.
        actionBar.setSelectedNavigationItem(getCurrentItem());
        for (int i = 0; i < 2; i++) {
            CharSequence title = getPageTitle(i);
            actionBar.getTabAt(i).setText(title);
        }
    }

    /**
     * A zero count shows only the plural text; otherwise the number is prefixed, e.g. 12 albums
     * gives "12 " followed by the plural text chosen for 12.
     */
    private CharSequence getPageTitle(int position) {
        CharSequence title;
        switch (position) {
            case 0:
                if (numberAlbums == 0) {
                    title = getResources().getQuantityText(R.plurals.numberAlbums, numberAlbums).toString();
                } else {
                    title = "" + numberAlbums + " " + getResources().getQuantityText(R.plurals.numberAlbums, numberAlbums).toString();
                }
                break;
            default:
                if (numberUsers == 0) {
                    title = getResources().getQuantityText(R.plurals.numberPersons, numberUsers).toString();
                } else {
                    title = "" + numberUsers + " " + getResources().getQuantityText(R.plurals.numberPersons, numberUsers).toString();
                }
                break;
        }
        return title;
    }

    private void loadCount() {
        // Cancels any earlier count request so totals for a previous query cannot overwrite the
        // new ones.
        App.queue.cancelAll(SEARCH_RESULTS_REQUEST_TAG);

        // Both include flags are sent as "0", and only `totalAlbums` and `totalUsers` are read
        // from the response.
        RequestBuilder rb = ObviTro.path("/v2/search")
                .param("includeUsers", "0")
                .param("includeAlbums", "0")
                .param("q", searchQuery)
                .with(App.the().account());

        ObjectRequest objectRequest = new ObjectRequest(rb, SearchResult.class,
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object result) {
                        SearchResult results = (SearchResult) result;
                        numberAlbums = (int) results.totalAlbums;
                        numberUsers = (int) results.totalUsers;
                        updateTabText();
                    }
                }, null);

        objectRequest.setTag(SEARCH_RESULTS_REQUEST_TAG);
        App.queue.add(objectRequest);
    }

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Selects the tab only when it differs from the page, so a swipe updates the tab
            // without re-triggering `onTabSelected` for a position already shown.
            if (isActionBarAvailable() && getActivity().getActionBar().getSelectedNavigationIndex() != position) {
                getActivity().getActionBar().setSelectedNavigationItem(position);
            }
        }
    };

    /**
     * Reads the `type + ".items"` path, e.g. "albums.items". It records both totals, using -1 when
     * a total is absent. It returns an empty array when the total for its own type is exactly 0;
     * otherwise it delegates to the path lookup. Any type other than "albums" is checked against
     * `totalUsers`.
     */
    public static class Declutter extends PathDeclutter {
        public static final String TYPE_ALBUM = "albums";
        public static final String TYPE_USER = "users";

        String type;
        int totalAlbums, totalUsers;

        public Declutter(String type) {
            super(type + ".items");
            this.type = type;
        }

        @Override
        public JSONArray jsonArray(JSONObject json) {
            totalAlbums = json.optInt("totalAlbums", -1);
            totalUsers = json.optInt("totalUsers", -1);

            if (TYPE_ALBUM.equals(type)) {
                return (totalAlbums == 0) ? new JSONArray() : super.jsonArray(json);
            }

            return (totalUsers == 0) ? new JSONArray() : super.jsonArray(json);
        }
    }
}
