/*
 * Puts an expanded SearchView into the toolbar and relays typing and submits to the event bus.
 * onEnterScope reads the type and initial query from the arguments. onTakeOptionsMenu then
 * configures the view and fills in that query, and when the type equals 17 it keeps the keyboard
 * hidden. Collapse and back presses go to the TheArrow decorator when one is present, and bus
 * subscriptions hide the keyboard on resume and on album or user taps.
 */
package com.obvitro.ui.decorator;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v4.view.MenuItemCompat;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.bus.SearchFilterEvent;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.BaseActivity;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.ui.util.CustomTypefaceSpan;
import com.obvitro.util.FontCache;
import com.squareup.otto.Subscribe;

import mortar.MortarScope;

public class SearchViewInToolbarDecorator extends BindableDeco implements SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener, Deco.MenuDecorator {

    private MenuItem searchItem;
    private SearchView searchView;
    private boolean isSearch;
    private String query;

    @Override protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);

        isSearch = getDecorated().getArguments().getInt("NavIntent.key.type") == 17;
        query = getDecorated().getArguments().getString("NavIntent.key.searchQuery");
    }

    @Override public void onCreateOptionsMenu(Toolbar toolbar) {
        try {
            // Any Throwable from inflating the menu is ignored, leaving the toolbar menu as it
            // was.
            toolbar.inflateMenu(R.menu.menu_search);
        } catch (Throwable e) {
        }
    }

    @Override public void onTakeOptionsMenu(Menu menu) {
        searchItem = menu.findItem(R.id.menu_item_search_menu_search);
        // The expand listener is set before expandActionView below, so onMenuItemActionExpand also
        // runs during this setup.
        MenuItemCompat.setOnActionExpandListener(searchItem, this);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setIconified(false);
        searchView.setSubmitButtonEnabled(false);

        CustomTypefaceSpan lightCustomTypefaceView = new CustomTypefaceSpan(
                FontCache.Companion.getTypeface("sailec_light.otf", decorated.activity())
        );

        SpannableStringBuilder hintSpannable = new SpannableStringBuilder(decorated.activity().getResources().getString(R.string.search_hint));
        // The light typeface span covers the whole hint text.
        hintSpannable.setSpan(lightCustomTypefaceView, 0, hintSpannable.length(), 0);

        searchView.setQueryHint(hintSpannable);
        searchView.setOnQueryTextListener(this);

        // reduce padding & change font
        int padding = 0;
        View textView = searchView.findViewById(R.id.search_src_text);
        if(textView != null) {
            textView.setPadding(0, 0, 0, 0);
            ((TextView) textView).setTypeface(FontCache.Companion.getTypeface("sailec_light.otf", decorated.activity()));
        }
        View frame = searchView.findViewById(R.id.search_edit_frame);
        if(frame!=null) {
            // The edit frame's left margin is set to padding, which is 0.
            ViewGroup.LayoutParams params = frame.getLayoutParams();
            if(params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).leftMargin = padding;
            }
        }

        MenuItemCompat.expandActionView(searchItem);

        // Passing false fills in the query without submitting it, so onQueryTextSubmit does not
        // fire here.
        searchView.setQuery(query, false);
        if(isSearch) { // results are already shown, keep the keyboard hidden
            searchView.clearFocus();
            Tools.hideKeyboard(searchView);
            menu.removeItem(R.id.menu_item_search_menu_clear);
        }
    }

    @Override public void onDropOptionsMenu(Menu menu) {
        // Only the listeners and the SearchView reference are cleared; searchItem is kept.
        MenuItemCompat.setOnActionExpandListener(searchItem, null);
        if(searchView!=null) {
            searchView.setOnQueryTextListener(null);
            searchView = null;
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every item selection to other handlers.
        return false;
    }

    @Subscribe public void onResume(BaseActivity.OnResume r) {
        if(isSearch) {
            searchView.clearFocus();
            Tools.hideKeyboard(searchView);
            // The posted runnable hides the keyboard a second time, after the work already queued
            // on the UI thread has run.
            searchView.post(new Runnable() {
                @Override public void run() {
                    Tools.hideKeyboard(searchView); // really make sure keyboard is hidden!
                }
            });
        }
    }

    @Override public boolean onMenuItemActionExpand(MenuItem item) {
        if(isSearch) {
            searchView.clearFocus();
            Tools.hideKeyboard(searchView);
        }
        return true;
    }

    /**
     * Returning false suppresses the collapse, so the view stays expanded, while the keyboard is
     * hidden and TheArrow, if present, gets onArrow.
     */
    @Override public boolean onMenuItemActionCollapse(MenuItem item) {
        if(searchView!=null){
            Tools.hideKeyboard(searchView);
            BasePresenter.TheArrow arrow = (BasePresenter.TheArrow) getDecorators().getFirstDecoratorOfType(BasePresenter.TheArrow.class);
            if(arrow!=null){
                arrow.onArrow(getDecorated().view());
            }
        }
        return false;
    }

    @Override public boolean onBackPressed() {
        BasePresenter.TheArrow arrow = (BasePresenter.TheArrow) getDecorators().getFirstDecoratorOfType(BasePresenter.TheArrow.class);
        boolean searchQueryExists = !TextUtils.isEmpty(decorated.getArguments().getString("NavIntent.key.searchQuery", null));

        // Back goes to TheArrow only when no search query came in the arguments; with a query or
        // without that decorator, the base handling decides.
        if(arrow != null && !searchQueryExists) {
            arrow.onArrow(getDecorated().view());
            return true;
        }
        return super.onBackPressed();
    }

    @Override public boolean onQueryTextSubmit(String query) {
        Tools.hideKeyboard(searchView);
        ViewPagerDecorator pager = (ViewPagerDecorator) getDecorators().getFirstDecoratorOfType(ViewPagerDecorator.class);
        // The pager position maps to a code: 0 gives 2, 1 gives 1, 2 gives 4 and any other
        // position gives 0, so submitting on position 1 posts code 1.
        bus.post(new OnTap.Search(query, searchView,
                          pager.getCurrentSelected() == 0 ? 2
                        : pager.getCurrentSelected() == 1 ? 1
                        : pager.getCurrentSelected() == 2 ? 4
                                                          : 0));
        return true;
    }

    @Override public boolean onQueryTextChange(String newText) {
        // Each keystroke posts the new text with the query the screen opened with, which may be
        // null.
        bus.post(new SearchFilterEvent(newText, query));
        return true;
    }

    @Subscribe public void onAlbumTap(OnTap.Album tap){
        Tools.hideKeyboard(tap.view);
    }

    @Subscribe public void onUserTap(OnTap.User tap){
        Tools.hideKeyboard(tap.view);
    }
}
