/*
 * Adds a collapsible search field to a fragment's options menu and shows a popup of stored
 * suggestions filtered by the typed query. Lifecycle callbacks, keyboard show and hide, query
 * changes and expand or collapse all funnel into syncSuggestion. syncSuggestion builds the
 * ListPopupWindow lazily and shows it only while the fragment is visible, the action view is
 * expanded and the field is not iconified. The bus is fetched in onCreate, and this object
 * receives bus events only between onStart and onStop. Back and up presses collapse the field
 * first; in a search-result fragment, collapsing also empties the back stack.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnMenuActionViewEvent;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.callback.KeyboardDetector;
import com.cybetor.obvitro.navi.DeviceNavigation;
import com.cybetor.obvitro.storage.SearchSuggestion;
import com.cybetor.obvitro.storage.SearchSuggestionStorage;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.ListAdapter;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Locale;

/**
 * One instance serves as the listener for menu expand and collapse, query text, popup item clicks
 * and keyboard changes, so every path shares the flags and views below.
 */
public class SearchMenuDecorator extends MenuDecorator implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, KeyboardDetector.KeyboardListener, DeviceNavigation {

    /**
     * Set by onBecomeVisible and onBecomeInvisible; with isExpanded it gates the popup in
     * showSuggestionPopup.
     */
    private boolean isVisible = false;
    private boolean isExpanded = false;
    /**
     * True only when the fragment arguments carry type 17; it opens the field expanded, skips the
     * sync on opening, leaves the bell item alone and pops the back stack on collapse.
     */
    private boolean isSearch;
    private Fragment fragment;
    private Menu menu;
    private SearchView searchView;
    private MenuItem searchItem, clearItem;

    private ListPopupWindow suggestionPopupWindow;
    private Adapter suggestionAdapter;
    /**
     * Cached suggestion list, loaded on first use by getSuggestionList; onCreateOptionsMenu and
     * onStop set it to null so the next use reloads it.
     */
    private Storage<SearchSuggestion>.List suggestionList;

    private KeyboardDetector keyboardDetector;

    /**
     * Posted to searchView to rerun the sync after layout; each sync first removes it, so at most
     * one retry is pending.
     */
    private Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            syncSuggestion();
        }
    };

    private Bus bus;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        // Only the first onCreate fetches the bus; later calls keep the same one.
        if( bus == null ) bus = BusService.get(fragment.getActivity());
        this.fragment = fragment;
        // The fragment must have arguments; a missing type key reads as 0, so isSearch is false.
        isSearch = fragment.getArguments().getInt("NavIntent.key.type") == 17;
    }

    @Override
    public void onCreateOptionsMenu(Fragment fragment, Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.rv_menu_search, menu);

        searchItem = menu.findItem(R.id.menu_item_search_menu_search);
        clearItem = menu.findItem(R.id.menu_item_search_menu_clear);
        MenuItemCompat.setOnActionExpandListener(searchItem, this);
        searchView = (SearchView) searchItem.getActionView();

        /* no submit button */
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(searchView.getResources().getString(R.string.search_hint));

        searchView.setOnQueryTextListener(this);

        // On the search result screen the field opens already expanded and shows the query the
        // screen was opened with.
        if( isSearch ){
            searchView.setIconified(false);
            /* triggers onMenuItemActionExpand */
            MenuItemCompat.expandActionView(searchItem);
            /* expanding brings up the keyboard, so we close it */
            Tools.hideKeyboard(searchView);
            /* restore the query from the search fragment arguments */
            searchView.setQuery(fragment.getArguments().getString("NavIntent.key.searchQuery"), false/*dont launch search*/);
        }

        // Dropping the popup and the list makes the next sync build a popup anchored to the newly
        // inflated searchView and reload the suggestions.
        suggestionPopupWindow = null;
        suggestionList = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == R.id.menu_item_search_menu_clear ) {
            // The clear action empties the stored suggestions and persists the empty list.
            SearchSuggestionStorage.getList().clear();
            SearchSuggestionStorage.getList().save();
            return true; // we consumed
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so HideSearchViewRequestEvent is handled only while
        // started.
        bus.register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The detector is created once and reattached to each new view; a null view leaves it
        // unattached.
        if( keyboardDetector == null ) {
            keyboardDetector = new KeyboardDetector();
        }
        if( view!= null ) keyboardDetector.attachToView(view, this);
    }

    @Override
    public void onDestroyView() {
        searchView = null;

        // Assumes onViewCreated ran first, since keyboardDetector is used here without a null
        // check.
        keyboardDetector.detachFromView();
        keyboardDetector = null;
    }

    @Override
    public void onDestroy() {
        fragment = null;
    }

    @Override
    public void onBecomeVisible() {
        isVisible = true;
        // Passing true defers the sync by one post so it runs after layout; search-result
        // fragments skip it.
        syncSuggestion(true);
    }

    @Override
    public void onBecomeInvisible() {
        isVisible = false;
        syncSuggestion();
    }

    @Override
    public void onStop() {
        // Dropping the adapter, popup and list means the next start rebuilds all of them from
        // storage.
        if( suggestionAdapter != null ) suggestionAdapter.replace(null);
        suggestionAdapter = null;
        suggestionPopupWindow = null;
        suggestionList = null;

        bus.unregister(this);
        super.onStop();
    }

    @Override
    public void onKeyboardShow(int height) {
        // Keyboard show and hide both re-evaluate whether the popup should be shown.
        syncSuggestion();
    }

    @Override
    public void onKeyboardHide(int height) {
        syncSuggestion();
    }

    @Subscribe
    public void onHideSearchViewRequestEvent(HideSearchViewRequestEvent e){
        collapseActionView();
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
     * Returns true only when the action view was expanded and the collapse succeeded, so back and
     * up fall through to default handling otherwise.
     */
    private boolean collapseActionView(){
        if( searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem) ){
            /* triggers onMenuItemActionCollapse */
            return MenuItemCompat.collapseActionView(searchItem);
        }
        return false; // not consumed
    }

    // expand and collapse are announced on the bus
    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        // The flag is set before syncing because syncSuggestion and syncNewsMenuStatus both read
        // isExpanded; returning true lets the expansion proceed.
        isExpanded = true;
        syncSuggestion(true);
        syncNewsMenuStatus();
        if( clearItem != null ) clearItem.setVisible(true);
        bus.post(new OnMenuActionViewEvent(2, isSearch));
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        isExpanded = false;
        syncSuggestion();
        syncNewsMenuStatus();
        if( clearItem != null ) clearItem.setVisible(false);
        if( searchView != null ) Tools.hideKeyboard(searchView);
        bus.post(new OnMenuActionViewEvent(1, isSearch));
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry.
        if( isSearch ) { /* leave the search result screen */
            fragment.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        return true;
    }

    private void syncNewsMenuStatus(){
        // Outside search fragments the menu must contain the bell item, which is hidden while the
        // field is expanded.
        if( menu == null || isSearch ) return;
        menu.findItem(R.id.menu_item_news_fragment_bell).setVisible(!isExpanded);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning true marks the submit as handled after hiding the keyboard and posting the
        // query as a Search tap.
        Tools.hideKeyboard(searchView);
        bus.post(new OnTap.Search(s, searchView, 1));
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Each change to the text refilters the suggestions.
        syncSuggestion();
        return true;
    }

    public static class HideSearchViewRequestEvent{}

    /* SUGGESTION UI */
    /* -------------------------------------------------- */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing and clearing the popup makes the next sync build a new one.
        if( suggestionPopupWindow != null ){
            suggestionPopupWindow.dismiss();
            suggestionPopupWindow = null;
        }

        // The tag is set in Adapter.getView; an album takes precedence over a user, and a
        // suggestion with neither posts nothing.
        SearchSuggestion ss = (SearchSuggestion) view.getTag();
        if( ss.album != null ){
            bus.post( new OnTap.Album(ss.album, view, 3, position) );
        } else if( ss.user != null ){
            bus.post( new OnTap.User(ss.user, view, 4, position) );
        }
    }

    private void syncSuggestion(){ syncSuggestion(false); }

    /**
     * Example: onBecomeVisible calls this with true; the first branch posts syncRunnable, which
     * calls it again with false; if the view is then laid out with width 480 and left 96, the
     * popup branch runs.
     */
    private void syncSuggestion(boolean justOpening){
        if( searchView == null ) return;

        searchView.removeCallbacks(syncRunnable);

        if( justOpening && isSearch ){
            // the search result screen skips the sync on opening
            return;
        }

        // A zero width or left edge is treated as not yet laid out, so the work is retried after
        // the next post.
        if( searchView.getWidth() == 0 || searchView.getLeft() == 0 || justOpening ){
            searchView.post(syncRunnable);
        } else {

            if( suggestionPopupWindow == null ){
                // The popup is created only once it could be shown; otherwise nothing is built
                // yet.
                if( !showSuggestionPopup() ) return; // you are not there yet

                suggestionPopupWindow = new ListPopupWindow(searchView.getContext());

                // set AnchorView so that we know where to popup next to
                suggestionPopupWindow.setAnchorView(searchView);
                suggestionPopupWindow.setAdapter(getAdapter());
                // The content width is taken once, at creation, from the search view's current
                // width.
                suggestionPopupWindow.setContentWidth(searchView.getWidth());
                // A non-modal popup leaves the search field receiving key input while suggestions
                // are shown.
                suggestionPopupWindow.setModal(false);
                suggestionPopupWindow.setOnItemClickListener(this);
            }

            Storage<SearchSuggestion>.List list = getSuggestionList();
            // The popup is shown only when the gate holds and at least one suggestion matches;
            // otherwise it is dismissed.
            if( showSuggestionPopup() && list.size()>0 ){
                getAdapter().replace(list);
                suggestionPopupWindow.show();
            } else {
                suggestionPopupWindow.dismiss();
            }
        }
    }

    private Adapter getAdapter(){
        if( suggestionAdapter == null ) suggestionAdapter = new Adapter();
        return suggestionAdapter;
    }

    private boolean showSuggestionPopup(){
        // All three conditions must hold: the fragment is visible, the action view is expanded and
        // the field is not iconified.
        return isVisible && isExpanded && !searchView.isIconified();
    }

    /**
     * Example: with stored names Berlin, Oberland and Paris and the query "BER", the first pass
     * adds Berlin and the second adds Oberland. The result is Berlin, Oberland. Both sides are
     * lowercased with the English locale, so matching ignores case. An empty query returns the
     * cached list itself.
     */
    private Storage<SearchSuggestion>.List getSuggestionList() {
        if (suggestionList == null) {
            suggestionList = SearchSuggestionStorage.getList();
            suggestionList.load();
        }

        Storage<SearchSuggestion>.List l = suggestionList;

        if( searchView!=null && searchView.getQuery() != null && searchView.getQuery().length() != 0 ){
            String query = searchView.getQuery().toString().toLowerCase(Locale.ENGLISH);

            // Matches are collected in the list from transaction(), which is cleared before
            // filling.
            l = suggestionList.transaction();
            l.clear();
            // first check for "startwith"
            for(SearchSuggestion ss : suggestionList ){
                if( ss!=null && ss.name()!=null && ss.name().toLowerCase(Locale.ENGLISH).startsWith(query)) l.add(ss);
            }
            // second check for including
            for(SearchSuggestion ss : suggestionList ){
                // The contains check skips entries already added as prefix matches, so none
                // appears twice.
                if( ss!=null && ss.name()!=null && ss.name().toLowerCase(Locale.ENGLISH).contains(query) && !l.contains(ss)) l.add(ss);
            }
        }

        return l;
    }

    /**
     * Each row is a simple_list_item_1 TextView holding the suggestion as its tag, which
     * onItemClick reads back.
     */
    private static class Adapter extends ListAdapter<SearchSuggestion> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if( convertView == null ){
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                ((TextView)convertView).setCompoundDrawablePadding(parent.getResources().getDimensionPixelOffset(R.dimen.margin_form));
            }

            // do the binding here
            TextView t = (TextView) convertView;
            SearchSuggestion ss = getItem(position);
            t.setTag(ss);
            t.setText(ss.name());
            if( ss.album != null ){
                // Albums of type "tag" get the album icon, other albums the location icon, and
                // users the person icon.
                if( "tag".equals(ss.album.type) ){
                    t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_album, 0, 0, 0);
                } else {
                    t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_location, 0, 0, 0);
                }
            } else if( ss.user != null ){
                t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_person, 0, 0, 0);
            }

            return convertView;
        }
    }

}
