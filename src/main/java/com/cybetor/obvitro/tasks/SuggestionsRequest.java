/*
 * Builds the venue suggestion request for a place and an optional query, tagged with the picker
 * list that asked. Its listener hands each answer to a query with no search text to
 * SuggestionStorage, which lets nearby places show venues later without asking again.
 */
package com.cybetor.obvitro.tasks;

import android.text.TextUtils;

import com.android.volley.Response;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.SuggestionStorage;
import com.obvitro.mjolnir.ObjectRequest;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Suggestions;

/**
 * Venue suggestions for a place, or a venue search there (query), for one of the venue picker's
 * lists (adapter type). Suggestions for a place without a query are kept in SuggestionStorage.
 */
public class SuggestionsRequest extends ObjectRequest {

    private final int adapterType;
    private final boolean search;

    /**
     * One tag per list, for example adapterType 2 gives "SuggestionsRequest_2".
     */
    public static String REQUEST_TAG(int adapterType) {
        return "SuggestionsRequest_" + adapterType;
    }

    public static SuggestionsRequest build(double lat, double lng, String query, int adapterType) {
        RequestBuilder rb = ObviTro.path("/v2/venues/suggestions")
                .with(App.the().account())
                .param("lat", lat)
                .param("lng", lng)
                .param("query", TextUtils.isEmpty(query) ? null : query)
                .jsonpath("suggestions");
        // search is true only for a non-empty query, matching the query param being sent only
        // then.
        return new SuggestionsRequest(rb, adapterType, !TextUtils.isEmpty(query));
    }

    private SuggestionsRequest(RequestBuilder rb, int adapterType, final boolean search) {
        super(rb, Suggestions.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object suggestions) {
                // Search answers are not stored, so a place's stored suggestions hold only results
                // asked for with no query; the cast relies on the request parsing to
                // Suggestions.class.
                if (!search) SuggestionStorage.store((Suggestions) suggestions);
            }
        }, null);
        this.adapterType = adapterType;
        this.search = search;
    }

    public int adapter_type() {
        return adapterType;
    }

    public boolean isSearch() {
        return search;
    }
}
