/*
 * Feeds search suggestions from a storage list into an AutoCompleteTextView dropdown through a
 * cursor. The list is loaded when the adapter is built. QueryProvider returns a StorageListCursor
 * over the whole list for empty input, or over an in-memory copy of the matches for typed input,
 * with prefix matches before substring matches. CursorFilter runs that query and swaps in the new
 * cursor. For empty input it also posts a request to show the dropdown while the search action
 * view is expanded or no menu item was given. bindView shows each suggestion's name with an icon
 * for tag, location or person.
 */
package com.cybetor.obvitro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.storage.SearchSuggestion;
import com.cybetor.obvitro.storage.StorageListCursor;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.storage.Storage;

import java.util.List;
import java.util.Locale;

public class SuggestionAdapter extends CursorAdapter {

    private AutoCompleteTextView autoCompleteTextView;
    private MenuItem searchMenuItem;

    private Storage<SearchSuggestion>.List list;

    private boolean includeUsers = true;
    private boolean includeAlbums = true;
    private Filter filter;

    public SuggestionAdapter(Context context, Storage<SearchSuggestion>.List list, AutoCompleteTextView autoCompleteTextView, MenuItem searchMenuItem) {
        // The adapter starts with no cursor, so rows appear only after the filter publishes a
        // result.
        super(context, null, false);
        this.list = list;
        this.autoCompleteTextView = autoCompleteTextView;
        this.searchMenuItem = searchMenuItem;
        list.load();
        setFilterQueryProvider(new QueryProvider());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        TextView v = new TextView(context);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_big));
        v.setTextColor(context.getResources().getColor(R.color.txt_white));
        // Gives 15 dp of vertical padding, 8 dp on the left and 8 dp between the icon and the
        // text.
        int dp = Tools.dp2px(15), dp8 = Tools.dp2px(8);
        v.setPadding(dp8, dp, 0, dp);
        v.setCompoundDrawablePadding(dp8);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cast holds because runQuery is the only place cursors are made, and it always builds
        // a StorageListCursor.
        SearchSuggestion ss = ((StorageListCursor<SearchSuggestion>) cursor).get();
        TextView textView = (TextView) view;
        textView.setText(ss.name());
        // Albums of type "tag" get the album icon and all other albums the location icon; user
        // suggestions get the person icon.
        if (ss.album != null) {
            if ("tag".equals(ss.album.type)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_album, 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_location, 0, 0, 0);
            }
        } else if (ss.user != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_person, 0, 0, 0);
        }
    }

    /**
     * Both include flags are read when the next query runs, and only for typed input; empty input
     * lists the whole storage list without them.
     */
    public SuggestionAdapter setIncludeUsers(boolean includeUsers) {
        this.includeUsers = includeUsers;
        return this;
    }

    public SuggestionAdapter setIncludeAlbums(boolean includeAlbums) {
        this.includeAlbums = includeAlbums;
        return this;
    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for every query.
        if (filter == null) {
            filter = new CursorFilter();
        }
        return filter;
    }

    private class QueryProvider implements FilterQueryProvider {
        @Override
        public Cursor runQuery(CharSequence consteaint) {
            StorageListCursor<SearchSuggestion> cur;
            if (TextUtils.isEmpty(consteaint)) {
                cur = new StorageListCursor<SearchSuggestion>(list);
            } else {
                String constraint = consteaint.toString().toLowerCase(Locale.US);
                // copy in memory and filter
                com.obvitro.storage.Storage<SearchSuggestion>.List mem = list.transaction();
                mem.clear();
                // Two passes put prefix matches ahead of matches elsewhere in the name, and the
                // contains check in filterSuggestion keeps an item from being added twice. For
                // "par", "Paris" is added in the first pass and "Sparta" in the second.
                for (SearchSuggestion ss : list) {
                    filterSuggestion(ss, mem, constraint, true);
                }
                for (SearchSuggestion ss : list) {
                    filterSuggestion(ss, mem, constraint, false);
                }
                cur = new StorageListCursor<SearchSuggestion>(mem);
            }
            return cur;
        }

        private void filterSuggestion(SearchSuggestion ss, List<SearchSuggestion> list, String constraint, boolean startsWith) {
            // filter out bad suggestions
            if (list.contains(ss)) {
                return;
            } else if (!includeUsers && ss.user != null) {
                return;
            } else if (!includeAlbums && ss.album != null) {
                return;
            } else if (ss.album != null && (TextUtils.isEmpty(ss.album.id) || TextUtils.isEmpty(ss.album.name))) {
                return;
            } else if (ss.user != null && (TextUtils.isEmpty(ss.user.id) || TextUtils.isEmpty(ss.user.fullname))) {
                return;
            }

            if (TextUtils.isEmpty(constraint)) {
                list.add(ss);
            } else {
                // The name is lower-cased with Locale.US like the constraint, so matching ignores
                // case.
                String name = ss.name().toLowerCase(Locale.US);
                if (startsWith && name.startsWith(constraint)) {
                    list.add(ss);
                } else if (!startsWith && name.contains(constraint)) {
                    list.add(ss);
                }
            }
        }
    }

    private class CursorFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return convertToString((Cursor) resultValue);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // runQueryOnBackgroundThread uses the QueryProvider set in the constructor; a null
            // cursor is published as zero results with no values.
            Cursor cursor = runQueryOnBackgroundThread(constraint);
            FilterResults results = new FilterResults();
            if (cursor != null) {
                results.count = cursor.getCount();
                results.values = cursor;
            } else {
                results.count = 0;
                results.values = null;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Cursor oldCursor = getCursor();

            // The cursor is swapped only for a new, non-null result; changeCursor also closes the
            // one it replaces.
            if (results.values != null && results.values != oldCursor) {
                changeCursor((Cursor) results.values);
            }

            // For empty input the dropdown is asked to show explicitly, posted to the view's
            // thread, because an empty field would not open it by itself.
            if (TextUtils.isEmpty(constraint) && (searchMenuItem == null || searchMenuItem.isActionViewExpanded())) {
                autoCompleteTextView.post(autoCompleteTextViewShowDropDown);
            }
        }

        private Runnable autoCompleteTextViewShowDropDown = new Runnable() {
            @Override
            public void run() {
                // The expanded check is repeated because the menu item can collapse between
                // posting and running; any exception from showing the dropdown is swallowed.
                try {
                    if (searchMenuItem == null || searchMenuItem.isActionViewExpanded()) {
                        autoCompleteTextView.showDropDown();
                    }
                }
                catch (Exception e) {}
            }
        };
    }
}
