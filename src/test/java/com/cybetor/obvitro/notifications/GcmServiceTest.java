/*
 * Feeds hand-built push extras straight into GcmService.runNougat, acting as an arriving message,
 * then checks the result through Robolectric's shadow of the notification manager and the app's
 * stored state. Every test except the no-account one logs in first through StartTest.logIn,
 * because the account decides whether anything is posted at all. push() builds the news-style
 * payload: an unread count plus a JSON news item. notifications() fetches the NotificationManager
 * that the assertions read. Different payload shapes are expected under different notification
 * ids, and that is how the tests tell which handler took the push.
 */
package com.cybetor.obvitro.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.InstagramImportActivity;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.fragment.NewsMenuFragment;
import com.cybetor.obvitro.utils.Persistence;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obvitro.stub.ApiTest;
import com.obvitro.ui.push.NewsPushHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmServiceTest extends ApiTest {

    /**
     * A fresh Bundle is built on each call, so no test sees extras another test changed. numUnread
     * is the string "3", which the first test expects back as the integer 3. The comment message
     * inside json is the text the notification body must show.
     */
    private static Bundle push() {
        Bundle extras = new Bundle();
        extras.putString("numUnread", "3");
        extras.putString("json", "{\"id\":\"n9\",\"newsType\":\"comment\",\"user\":{\"id\":\"u2\",\"nickname\":\"ben\"},"
                + "\"photo\":{\"id\":\"p1\"},\"comment\":{\"id\":\"c9\",\"message\":\"nice light\"}}");
        return extras;
    }

    /**
     * Looked up from the app context on each call; shadowOf on this manager exposes what was
     * posted, keyed by notification id.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) App.the().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A news push with an unread count shows the news item and keeps the count for the badge. */
    @Test
    public void pushWithUnreadCountPostsNotification() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        // The assertions follow immediately, so the test relies on runNougat having posted the
        // notification and stored the count before it returns.
        GcmService.runNougat(push(), App.the(), GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE);

        Notification n = shadowOf(notifications()).getNotification(ActivityNotificationBuilder.NOTIFICATION_ID);
        assertNotNull(n);
        // The content text is the comment's message from the json payload, not the sender's
        // nickname or the news type.
        assertEquals("nice light", shadowOf(n).getContentText().toString());
        // The string "3" from numUnread must have been parsed and stored where NewsMenuFragment
        // reads its badge count.
        assertEquals(3, NewsMenuFragment.getNewsUnreadCount());
    }

    /** The push that an Instagram import is done ends the ongoing import. */
    @Test
    public void instagramImportDonePushEndsTheImport() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        // The ongoing flag is set first, so the false check below can only pass if the push
        // cleared it; otherwise that check would pass trivially.
        Persistence.setB(InstagramImportActivity.KEY_INSTAGRAM_IMPORT_ONGOING, true);
        Bundle extras = new Bundle();
        extras.putString("numUnread", "1");
        extras.putString("json", "{\"id\":\"n10\",\"newsType\":\"instagramImportDone\"}");
        GcmService.runNougat(extras, App.the(), GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE);

        // This push posts under RichNotificationHandler's Instagram id, not under the news id the
        // first test reads.
        assertNotNull(shadowOf(notifications()).getNotification(RichNotificationHandler.INSTAGRAM_IMPORT_NOTIFICATION_ID));
        assertFalse(Persistence.getB(InstagramImportActivity.KEY_INSTAGRAM_IMPORT_ONGOING));
    }

    /** A push that carries its own notification (ER) shows that one, not the news one. */
    @Test
    public void erPushShowsItsOwnNotification() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        Bundle extras = new Bundle();
        // There are no json or numUnread keys here; the version and payload keys alone have to
        // select the other handler.
        extras.putString("version", "1");
        extras.putString("payload", "{\"title\":\"Blue hour\",\"body\":\"New mission\"}");
        GcmService.runNougat(extras, App.the(), GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE);

        Notification n = shadowOf(notifications()).getNotification(NewsPushHandler.NOTIFICATION_ID);
        assertEquals("Blue hour", shadowOf(n).getContentTitle().toString());
        // The news notification id must stay empty, showing the push was not also handled as news.
        assertNull(shadowOf(notifications()).getNotification(ActivityNotificationBuilder.NOTIFICATION_ID));
    }

    /** Without an account a push shows nothing and the push registration is dropped. */
    @Test
    public void pushWithoutAccountUnregisters() {
        // The preferences file and key are named literally, so they must match the names the
        // registration code writes; the value only makes the store non-empty.
        SharedPreferences prefs = App.the().getSharedPreferences("obvitroGcmHandler", Context.MODE_PRIVATE);
        prefs.edit().putString("obvitroRegistrationId", "old").commit();

        GcmService.runNougat(push(), App.the(), GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE);

        // The whole preferences file must be empty, not just the id key, after a push arrives with
        // no logged-in account.
        assertTrue(prefs.getAll().isEmpty());
        assertNull(shadowOf(notifications()).getNotification(ActivityNotificationBuilder.NOTIFICATION_ID));
    }

    /** The device's push token is sent to the API; only then is it counted as registered. */
    @Test
    public void tokenIsRegisteredWithTheApi() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        // Checked before registering, so the true result below can only come from this call.
        assertFalse(EEInstanceIDListenerService.Companion.isRegisteredWithObviTro());
        EEInstanceIDListenerService.Companion.registerWithObviTro();
        // registerWithObviTro completes in the background, so StartTest.await polls the flag
        // instead of asserting at once.
        assertTrue(StartTest.await(EEInstanceIDListenerService.Companion::isRegisteredWithObviTro));
    }
}
