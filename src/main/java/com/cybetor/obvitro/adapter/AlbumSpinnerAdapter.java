/*
 * Feeds an action-bar spinner with an album's sort choices: three (recent, popular, nearby) for
 * albums of type "tag" and two for others. Labels come from the string arrays, and getItem returns
 * the tracking name at the same index. The static setRequestParameters turns a selected index into
 * query parameters on a request builder.
 */
package com.cybetor.obvitro.adapter;

import android.content.Context;
import android.location.Location;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;

public class AlbumSpinnerAdapter extends BaseSpinnerAdapter {

    private static final int CHRONOLOGICAL = 0;
    private static final int POPULAR = 1;
    private static final int NEARBY = 2;

    /**
     * Indices match CHRONOLOGICAL, POPULAR and NEARBY; LIST_PLACE leaves out the last one.
     */
    private final static int[] LIST_TAG = new int[] {
        R.string.most_recent, R.string.popular, R.string.nearby };

    private final static int[] LIST_PLACE = new int[] {
        R.string.most_recent, R.string.popular };

    private final static String[] TRACK_FILTER = new String[] {
        "recent", "popular", "nearby" };

    private Album album;

    public AlbumSpinnerAdapter(Context context) {
        super(context);
    }

    public void setAlbum(Album album) {
        this.album = album;
        notifyDataSetChanged();
    }

    /**
     * Changes only requests whose URL contains "photos", edits copy in place and returns null in
     * every case. For NEARBY it asks for a fresh location, and with no fix it adds nothing, so the
     * request keeps its default order.
     */
    public static String setRequestParameters(RequestBuilder copy, int selected) {        
        if (copy.toUrl().contains("photos")) {
            switch (selected) {
                case CHRONOLOGICAL:
                    copy.param("sort", "chronological");
                    break;
                case POPULAR:
                    copy.param("sort", "top");
                    break;
                case NEARBY:
                    Location location = App.the().getFusedLocationProvider().getLocation();
                    if (location != null) {
                        copy.param("filter", "nearby");
                        copy.param("lat", Double.toString(location.getLatitude()));
                        copy.param("lng", Double.toString(location.getLongitude()));
                    }
                    break;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // Without an album the spinner is empty.
        return album == null ? 0 : "tag".equals(album.type) ?
                LIST_TAG.length : LIST_PLACE.length;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the nearby entry of a tag album can be disabled, and only when the location
        // captured at construction is null. For example, a tag album with no fix disables position
        // 2 only.
        return album != null && (
                !"tag".equals(album.type) ||
                        position != NEARBY || location != null);
    }

    @Override
    public String getItem(int position) {
        return TRACK_FILTER[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected CharSequence getText(int position) {
        // Tag albums take labels from LIST_TAG, others from LIST_PLACE, and no album gives an
        // empty label.
        return album == null ? "" :
            "tag".equals(album.type) ?
            resources.getString(LIST_TAG[position]) : resources.getString(LIST_PLACE[position]);
    }

    @Override
    protected CharSequence getTitle() {
        return album == null ? "" : album.name;
    }

}
