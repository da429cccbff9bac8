/*
 * Turns location suggestions into list rows of venues and drives how they are loaded.
 * setSuggestion copies a Suggestions result into venues, adding a city pseudo-venue first when
 * there is no query. filter() then narrows that list into venuesFiltered, which is the only list
 * the BaseAdapter methods read. update reads latitude, longitude and query from the LocationTask
 * and applies a stored suggestion when one exists for a non-search request. It reports progress to
 * the VenuePicker and, unless debouncing, replaces any queued SuggestionsRequest of the same type
 * with a new one.
 */
package com.cybetor.obvitro.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.Upload;
import com.cybetor.obvitro.fragment.VenuePicker;
import com.cybetor.obvitro.storage.SuggestionStorage;
import com.cybetor.obvitro.tasks.SuggestionsRequest;
import com.cybetor.obvitro.utils.Debounce;
import com.obvitro.sdk.Suggestions;
import com.obvitro.sdk.Venue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class VenueAdapter extends BaseAdapter{

    private LocationTask task;

    /**
     * Holds every row from the last suggestion; venuesFiltered is the shown subset, rebuilt from
     * this list on every filter() call.
     */
    ArrayList<Venue> venues = new ArrayList<Venue>();
    ArrayList<Venue> venuesFiltered = new ArrayList<Venue>();
    LayoutInflater inflater;
    String filter;
    /**
     * Passed into each request and used for its queue tag, so adapters of different types cancel
     * only their own requests.
     */
    int type;
    public Suggestions suggestion;

    public VenueAdapter(int type, LocationTask task) {
        super();
        this.type = type;
        this.task = task;
    }

    public void setSuggestion(Suggestions suggestion) {
        this.suggestion = suggestion;

        // A null suggestion, or one without venues, empties the list instead of keeping stale
        // rows; the filter is reapplied in both branches so the shown list follows.
        if(suggestion != null && suggestion.venues != null) {
            venues.clear();

            // without a search query, the current city goes first in the list
            if((suggestion.query == null || TextUtils.isEmpty(suggestion.query.query))
                && suggestion.city != null && !TextUtils.isEmpty(suggestion.city.name)) {
                Venue venue = new Venue();
                venue.name = suggestion.city.name;
                venue.isCity = true;
                venue.categoryName = "city";
                venues.add(venue);
            }

            venues.addAll(suggestion.venues);
            // filter() has to run before the change notification, because getCount and getView
            // read only venuesFiltered.
            filter();
            super.notifyDataSetChanged();
        } else {
            venues.clear();
            filter();
            notifyDataSetChanged();
        }
    }

    public void setFilter(String filter) {
        this.filter = filter;
        filter();
        super.notifyDataSetChanged();
    }

    /**
     * Matching ignores case and surrounding spaces and keeps names that contain the filter. A
     * filter equal to the suggestion's own query keeps every row: with query "pizza", filter "
     * Pizza " keeps all rows, while filter "piz" keeps only names containing "piz". Rows without a
     * name never pass a non-blank filter.
     */
    private void filter() {
        venuesFiltered.clear();
        if(TextUtils.isEmpty(filter) || filter.trim().length() == 0)
            venuesFiltered.addAll(venues);
        else {
            String f = filter.toLowerCase(Locale.US).trim();
            if(suggestion != null && suggestion.query != null && !TextUtils.isEmpty(suggestion.query.query)
                    && f.equals(suggestion.query.query.trim().toLowerCase(Locale.US))) {
                venuesFiltered.addAll(venues);
            } else for(Venue venue : venues) {
                if(!TextUtils.isEmpty(venue.name) && venue.name.toLowerCase(Locale.US).contains(f))
                    venuesFiltered.add(venue);
            }
        }
    }

    @Override
    public int getCount() {
        return venuesFiltered == null ? 0 : venuesFiltered.size();
    }

    @Override
    public Object getItem(int position) {
        return venuesFiltered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if(inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        ViewHolder holder;
        if(row == null) {
            holder = new ViewHolder();
            row = inflater.inflate(R.layout.selectlistvenue, null);
            holder.info = (TextView) row.findViewById(R.id.location_info);
            holder.title = (TextView) row.findViewById(R.id.title);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Venue venue = venuesFiltered.get(position);
        holder.title.setText(venue.name);

        // The second line shows the current-city label for the city row, otherwise the category,
        // otherwise the nearby-venue label.
        if(venue.isCity)
            holder.info.setText(getString(R.string.VenueList_current_city));
        else if(!TextUtils.isEmpty(venue.categoryName))
            holder.info.setText(venue.categoryName);
        else holder.info.setText(getString(R.string.VenueList_nearby_venue));

        return row;
    }

    public static class ViewHolder {
        TextView info;
        TextView title;
    }

    // *************************************************************
    // Location Thingy
    // *************************************************************

    public String getString(int resid) {
        return App.the().getString(resid);
    }

    public String[] args() {
        return task.args();
    }

    /**
     * An empty coordinate string still counts as present here; only null counts as missing.
     */
    public boolean hasLocation() {
        String[] args = args();
        return args[0] != null && args[1] != null;
    }

    public void update(VenuePicker picker) {
        String[] args = args();

        // Empty coordinates become NaN, while a non-empty string that is not a number makes
        // parseDouble throw.
        double lt = TextUtils.isEmpty(args[0]) ? Double.NaN : Double.parseDouble(args[0]);
        double ln = TextUtils.isEmpty(args[1]) ? Double.NaN : Double.parseDouble(args[1]);
        String query = args[2];

        // Only a null latitude stops here, with the picker in its off-or-loading state and no
        // request queued.
        if (args[0] == null) {
            picker.location_off_or_loading();
            return;
        }

        SuggestionsRequest request = SuggestionsRequest.build(lt, ln, query, type);
        request.setTag(SuggestionsRequest.REQUEST_TAG(type));

        boolean currentMode = picker.isSelected(this);
        // This result of Debounce.d, keyed on rounded location, query and type, decides below
        // whether the picker is told a search started and whether a request is queued.
        boolean debouncing = Debounce.d(debounceId(lt, ln, query, type), 30000L);

        if(!request.isSearch()) {
            // Non-search requests first try a stored suggestion, which is shown at once; the
            // network request below still goes out unless debouncing.
            Suggestions fromDisk = SuggestionStorage.findMeSuggestion(lt, ln, 100);
            if (fromDisk != null && fromDisk.hasAnyVenues()) {
                setSuggestion(fromDisk);

                // set first list -> nearby/"City"
                if(picker.awaitingCitySuggestion
                    && venues != null && venues.size() > 0
                    && venues.get(0).isCity) {

                    picker.awaitingCitySuggestion = false;

                    // only set the city when no venue has been chosen yet
                    if(picker.upload.state().venue() == null) {
                        picker.upload.state().setVenue(venues.get(0), fromDisk, false);
                        picker.upload.bus().post(new Upload.NotifyDataChanged());
                    }
                }

                if(currentMode) picker.location_loaded(fromDisk);
            } else {
                // show search message
                if (currentMode && !debouncing) picker.search_in_progress();
            }
        } else {
            // search mode
            if(currentMode && !debouncing) picker.search_in_progress();
        }

        if(!debouncing) {
            // Cancelling by the type's tag before adding drops earlier pending requests of this
            // type, so the newest parameters win.
            App.queue.cancelAll(SuggestionsRequest.REQUEST_TAG(type));
            App.queue.add(request);
        }
    }

    public static interface LocationTask {
        public String[] args();
    }

    public int type() {
        return type;
    }

    /**
     * Example: lat 52.52437, lon 13.41053, query "bar", type 2 gives
     * "VenueAdapter_lat:52.524;lon:13.411querybartype2"; a null query appears as "null".
     */
    private static String debounceId(double lt, double ln, String query, int type) {
        return "VenueAdapter_" + key(lt, ln) + "query" + query + "type" + type;
    }

    /**
     * Keeps at most three decimals, so positions that differ only after the third decimal share a
     * key; the decimal separator follows the default locale.
     */
    private static DecimalFormat df = new DecimalFormat("0.###");
    private static String key(double lat, double lon) {
        StringBuilder sb = new StringBuilder();

        sb.append("lat").append(":").append(df.format(lat))
                .append(";")
                .append("lon").append(":").append(df.format(lon));

        return sb.toString();
    }
}
