/*
 * A lazily created singleton store for SearchSuggestion entries, keyed by album or user id, that
 * holds one named suggestion list. getList fetches that list from the shared instance and turns
 * deduplication on at each call.
 */
package com.cybetor.obvitro.storage;

import android.content.Context;

import com.cybetor.obvitro.App;
import com.obvitro.storage.Storage;

/**
 * Persisted storage for Album and User objects.
 */
public class SearchSuggestionStorage extends Storage<SearchSuggestion> {

    private static volatile SearchSuggestionStorage sInstance;

    /** For storing the suggestions. **/
    private static final String SUGGESTION_LIST = "suggestionList2";

    public SearchSuggestionStorage(Context context) {
        super(context);
    }

    @Override
    public String id(SearchSuggestion entry) {
        // Same album-first rule as SearchSuggestion.id(), so an entry with neither set gets a null
        // id.
        return entry.album != null ? entry.album.id : entry.user != null ? entry.user.id : null;
    }

    @Override
    public Class<SearchSuggestion> classname() {
        return SearchSuggestion.class;
    }

    public static Storage<SearchSuggestion>.List getList() {
        Storage<SearchSuggestion>.List list = getInstance().obtainList(SUGGESTION_LIST);
        list.enableDedupe(true);
        return list;
    }

    public static SearchSuggestionStorage getInstance() {
        if (sInstance == null) {
            initialize();
        }
        return sInstance;
    }

    /**
     * The synchronized recheck stops two threads from both building an instance, and sInstance is
     * assigned only after init() returns, so readers of the volatile field never see an
     * uninitialised store.
     */
    private static synchronized void initialize() {
        if (sInstance == null) {
            SearchSuggestionStorage instance = new SearchSuggestionStorage(App.the());
            instance.init();
            sInstance = instance;
        }
    }
}
