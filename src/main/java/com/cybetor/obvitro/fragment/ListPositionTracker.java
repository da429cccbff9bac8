package com.cybetor.obvitro.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Remembers where a list was left, per list id (its request URL), so every screen showing that
 * list comes back to it: the last position saved on pause, an item to show next (set before
 * navigating, used once), and the spinner position.
 */
public class ListPositionTracker implements Parcelable {

    private static final HashMap<String, ListPositionTracker> trackers = new HashMap<>();

    private final String id;
    private String lastId;
    private String currentId;
    private int spinnerPosition;

    private ListPositionTracker(String id) {
        this.id = id;
    }

    public static ListPositionTracker get(String id) {
        ListPositionTracker tracker = trackers.get(id);
        if (tracker == null) {
            tracker = new ListPositionTracker(id);
            trackers.put(id, tracker);
        }
        return tracker;
    }

    /** The live tracker for the id, or null when none was made since the app started. */
    public static ListPositionTracker getUpdatedTracker(String id) {
        return trackers.get(id);
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    /** The saved position, or null when the list was left at its top or never left. */
    public String minId() {
        return "0".equals(lastId) ? null : lastId;
    }

    public int getSpinnerPosition() {
        return spinnerPosition;
    }

    /** The last saved position and the item to show next; the latter is used up. */
    public String[] onResume() {
        String[] data = {lastId, currentId};
        currentId = null;
        return data;
    }

    public void onPause(String state, int spinnerPosition) {
        this.lastId = state;
        this.spinnerPosition = spinnerPosition;
    }

    /** A tracker restored from saved state becomes the live one again. */
    public void onBecomeVisible() {
        trackers.put(id, this);
    }

    public void reset() {
        lastId = null;
        currentId = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(lastId);
        dest.writeString(currentId);
        dest.writeInt(spinnerPosition);
    }

    public static final Creator<ListPositionTracker> CREATOR = new Creator<ListPositionTracker>() {
        @Override
        public ListPositionTracker createFromParcel(Parcel in) {
            ListPositionTracker tracker = new ListPositionTracker(in.readString());
            tracker.lastId = in.readString();
            tracker.currentId = in.readString();
            tracker.spinnerPosition = in.readInt();
            return tracker;
        }

        @Override
        public ListPositionTracker[] newArray(int size) {
            return new ListPositionTracker[size];
        }
    };
}
