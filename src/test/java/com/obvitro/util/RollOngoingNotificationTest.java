/*
 * Checks the text of RollOngoingNotification: prettyTime reduced to its largest unit, and the
 * title and text of the notification that Roll's ongoing handler builds from a scanning progress.
 */
package com.obvitro.util;

import android.app.Notification;

import com.cybetor.obvitro.App;
import com.obvitro.indexer.Roll;
import com.obvitro.indexer.utils.IndexProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RollOngoingNotificationTest {

    /** The time left shows only its largest unit. */
    @Test
    public void prettyTimeShowsTheLargestUnit() {
        // 3725000 ms is 1 h 2 min 5 s, so only "1 hour" shows. 125000 ms is 2 min 5 s, which shows
        // as "2 minutes". 999 ms is under a second, which gives "0 seconds".
        assertEquals("1 hour left", RollOngoingNotification.prettyTime(3725000));
        assertEquals("2 minutes left", RollOngoingNotification.prettyTime(125000));
        assertEquals("0 seconds left", RollOngoingNotification.prettyTime(999));
    }

    /** While scanning, the notification counts the photos and tells the time left. */
    @Test
    public void progressShowsCountAndTimeLeft() {
        // Roll.init sets up Roll with this notification handler before Roll.ongoing() is called
        // below.
        Roll.init(App.the(), new RollOngoingNotification());
        Notification n = Roll.ongoing().onProgress(new IndexProgress(3, 1000, 10, IndexProgress.SCANNING), App.the());
        assertEquals("Analyzing 3 of 10 photos", shadowOf(n).getContentTitle().toString());
        assertEquals("7 seconds left", shadowOf(n).getContentText().toString());
    }
}
