/*
 * Otto subscribers that turn album and user taps into search suggestions. Each tapped album or
 * user becomes a new SearchSuggestion, and remember puts it at index 0 of the stored list inside a
 * transaction that is committed and then saved. Follow taps and taps without data add nothing.
 */
package com.cybetor.obvitro.bus;

import com.cybetor.obvitro.storage.SearchSuggestion;
import com.cybetor.obvitro.storage.SearchSuggestionStorage;
import com.obvitro.storage.Storage;
import com.squareup.otto.Subscribe;

/**
 * Keeps the albums and people tapped in search at the top of the search suggestions.
 */
public class SubSearchSuggestion {

    @Subscribe
    public void onAlbum(OnTap.Album tap) {
        if (tap.getData() == null) return;
        SearchSuggestion suggestion = new SearchSuggestion();
        suggestion.album = tap.getData();
        remember(suggestion);
    }

    @Subscribe
    public void onUser(OnTap.User tap) {
        // OnTap.User.Follow is a subclass of OnTap.User, so follow taps also reach this handler
        // and are skipped here; SubTask.onFollow handles them.
        if (tap instanceof OnTap.User.Follow || tap.getData() == null) return;
        SearchSuggestion suggestion = new SearchSuggestion();
        suggestion.user = tap.getData();
        remember(suggestion);
    }

    private void remember(SearchSuggestion suggestion) {
        // The change goes through a transaction that is committed before save is called on the
        // list. Index 0 puts the newest tap first, and remember does no duplicate check of its
        // own.
        Storage<SearchSuggestion>.List list = SearchSuggestionStorage.getList().transaction();
        list.add(0, suggestion);
        list.commit();
        SearchSuggestionStorage.getList().save();
    }
}
