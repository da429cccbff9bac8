/*
 * Supplies the three discover filter choices (home, favorited, nearby) to a spinner and turns a
 * chosen index into request parameters. FILTERS and spinnerList are parallel arrays indexed by
 * spinner position, so getItem, getText and setRequestParameters all read the same index.
 * setRequestParameters adds the filter and, when a location is known, location parameters. It then
 * attaches a declutter that, while the response is parsed, saves discover metadata on the storage
 * list named after the filter.
 */
package com.cybetor.obvitro.adapter;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.storage.DiscoverStorage;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.DiscoverItem;
import com.obvitro.sdk.DiscoverMeta;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.storage.Storage;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverSpinnerAdapter extends BaseSpinnerAdapter {

    public static final String TAG = "DiscoverFragment.TAG";

    /**
     * Index 0 is the empty string, which setRequestParameters maps to the list name "home"; each
     * entry must stay aligned with the label at the same index in spinnerList.
     */
    private static final String[] FILTERS = { "", "favorited", "nearby" };
    private static final int[] spinnerList = { R.string.label_home, R.string.favorited, R.string.nearby };

    public static final String FILTER_FAVORITED = FILTERS[1];
    public static final String FILTER_NEARBY = FILTERS[2];

    public DiscoverSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the storage list name: filter 1 gives "favorited" and filter 0 gives "home". An
     * index outside 0..2 throws ArrayIndexOutOfBoundsException before anything is added to req.
     */
    public static String setRequestParameters(RequestBuilder req, int filter) {
        final String filterValue = FILTERS[filter];
        final String listName = filterValue.equals("") ? "home" : filterValue;

        req.param("filter", filterValue);
        Location loc = App.the().getFusedLocationProvider().getLocation();
        // Location parameters are added only when a fix exists; without one the request carries
        // just the filter. The cast requires req to be an ObviTro builder.
        if (loc != null) {
            req.params(ObvitroApiV2.cityCountry(loc.getLatitude(), loc.getLongitude()));
            ((ObviTro) req).latlng(Double.toString(loc.getLatitude()), Double.toString(loc.getLongitude()));
        }

        // The declutter gets the same list name that is returned, so the metadata it saves lands
        // in the list the caller goes on to read.
        req.declutter(new DiscoverDeclutter().listName(listName));

        return listName;
    }

    @Override
    public int getCount() {
        return spinnerList.length;
    }

    @Override
    public String getItem(int position) {
        return FILTERS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected CharSequence getTitle() {
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 2 (nearby) is disabled while the inherited location field is null; a position 3
        // case checks the account's friend count; every other position stays enabled.
        boolean enabled = true;
        switch (position) {
            case 2:
                if (location == null) {
                    enabled = false;
                }
                break;
            case 3:
                if (App.the().account().user.totalFriends <= 0) {
                    enabled = false;
                }
                break;
        }
        return enabled;
    }

    @Override
    protected CharSequence getText(int position) {
        return resources.getString(spinnerList[position]);
    }

    @Override
    public boolean isSingleLine() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // Every view from the base adapter gets 12 dp of horizontal padding and none vertically.
        int dp = Tools.dp2px(12);
        v.setPadding(dp, 0, dp, 0);
        return v;
    }

    /**
     * Hooks into parsing of the "discover.items" path so the "discover" object's metadata is
     * stored as a side effect of reading the items.
     */
    private static class DiscoverDeclutter extends PathDeclutter {
        public String listName;

        public DiscoverDeclutter() {
            super("discover.items");
        }

        public DiscoverDeclutter listName(String listName) {
            this.listName = listName;
            return this;
        }

        @Override
        public JSONArray jsonArray(JSONObject parent) {
            JSONObject object = parent.optJSONObject("discover");
            if (object != null) {
                if (object.has("weather") || object.has("header")) {
                    DiscoverMeta meta = DiscoverMeta.fromJSON(object);
                    Storage<DiscoverItem>.List l = DiscoverStorage.getInstance().obtainList(listName);
                    l.setMeta("meta", meta);
                    l.setMeta("metaTime", System.currentTimeMillis());
                }
            }
            return super.jsonArray(parent);
        }
    }
}
