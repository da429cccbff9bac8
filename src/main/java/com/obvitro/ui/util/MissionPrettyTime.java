package com.obvitro.ui.util;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;

import java.util.Date;

/**
 * How long a mission still runs, in its largest whole unit: "3 days left", "5 hours left"; a
 * passed deadline reads "ended".
 */
public class MissionPrettyTime {

    public CharSequence format(Date deadline) {
        long left = deadline.getTime() - System.currentTimeMillis();
        if (left <= 0) {
            return App.the().getString(R.string.mission_time_ended);
        }
        long minutes = left / 60000;
        long hours = minutes / 60;
        long days = hours / 24;
        if (days > 0) {
            return App.the().getResources().getQuantityString(R.plurals.mission_days_left, (int) days, (int) days);
        } else if (hours > 0) {
            return App.the().getResources().getQuantityString(R.plurals.mission_hours_left, (int) hours, (int) hours);
        }
        int m = (int) Math.max(1, minutes);
        return App.the().getResources().getQuantityString(R.plurals.mission_minutes_left, m, m);
    }
}
