package com.cybetor.obvitro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.etc.ObvitroAppSettings;
import com.obvitro.sdk.Mission;
import com.obvitro.traktor.Traktor;
import com.obvitro.traktor.TraktorBundler;

import java.util.List;

/**
 * The app's analytics: events with parameters and the page that is on screen. Events go through
 * Traktor to its drivers; nothing is sent to an outside service.
 */
public class Track {

    public static class Key {
        /** Intent extra holding a bundled event that the opened screen sends. */
        public static final String actionBundle = "com.cybetor.obvitro.utils.Track.Key.actionBundle";
    }

    /** A screen that has a name for tracking. */
    public interface Page {
        String getPageName();
    }

    public static class SimplePage implements Page {
        private final String name;

        public SimplePage(String name) {
            this.name = name;
        }

        @Override
        public String getPageName() {
            return name;
        }
    }

    /** Number of app starts since the last reset, and the time of the first start. */
    public static int sessionCount;
    public static long firstRun;

    private static String currentPage;
    private static String userId;

    private static SharedPreferences prefs() {
        return App.the().getSharedPreferences("Track", Context.MODE_PRIVATE);
    }

    /** Called once per app start: counts the session and sets the custom dimensions. */
    public static void onAppStart() {
        SharedPreferences prefs = prefs();
        firstRun = prefs.getLong("firstRun", 0);
        if (firstRun == 0) firstRun = System.currentTimeMillis();
        sessionCount = prefs.getInt("sessionCount", 0) + 1;
        prefs.edit().putLong("firstRun", firstRun).putInt("sessionCount", sessionCount).apply();
        refreshCustomDimensions();
    }

    public static void resetSessionCount() {
        sessionCount = 0;
        prefs().edit().putInt("sessionCount", 0).apply();
    }

    /** Every event carries the user it was sent for; call this when the account changes. */
    public static void refreshCustomDimensions() {
        userId = App.the().hasAccount() ? App.the().account().user.id : null;
    }

    public static boolean isDev() {
        return ObvitroAppSettings.DEBUG;
    }

    public static void onCreate() {
    }

    public static void onResume(Page page) {
        onPage(page);
    }

    public static void onPause(Page page) {
    }

    /** The page is now on screen: it is remembered and an access event is sent. */
    public static void onPage(Page page) {
        String name = page.getPageName();
        if (name == null || name.equals(currentPage)) return;
        currentPage = name;
        new Event("page").param("page", name).send();
    }

    public static String currentPageFromContext(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Page) return ((Page) context).getPageName();
        return currentPage;
    }

    /** Access of the page at position of a pager: active when the user moved there, by swiping or by tapping. */
    public static void sendAccessPageEvent(List<Bundle> pages, int position, boolean active, boolean swipe) {
        Event event = new Event("access_page").param("page_count", pages.size()).position(position).param("active_access", active);
        if (active) event.gesture(swipe ? 2 : 1);
        event.send();
    }

    /** Sends the event that an intent carried (Key.actionBundle). */
    public static void send(Bundle bundle) {
        Traktor.Event event = TraktorBundler.unbundle(bundle);
        if (event != null) event.dispatch();
    }

    public static void event(String name) {
        new Event(name).send();
    }

    public static Event debug(String name) {
        return new Event("debug " + name);
    }

    public static Traktor.Event mission(String name, Mission mission) {
        return new Traktor.Event(name).param("mission_id", mission.id);
    }

    /** The error a request ended with, as a short code for tracking. */
    public static String decodeException(Object result) {
        if (result instanceof Throwable) {
            String message = ((Throwable) result).getMessage();
            return result.getClass().getSimpleName() + (message == null ? "" : ": " + message);
        }
        return String.valueOf(result);
    }

    public static class Event {
        private final Traktor.Event event;

        public Event(String name) {
            event = new Traktor.Event(name);
        }

        public Event param(String key, Object value) {
            event.param(key, value);
            return this;
        }

        /** 1 a tap, 2 a swipe. */
        public Event gesture(int gesture) {
            return param("gesture", gesture == 2 ? "swipe" : "tap");
        }

        public Event position(int position) {
            return param("position", position);
        }

        public Event stacktrace(Throwable t) {
            return param("stacktrace", android.util.Log.getStackTraceString(t));
        }

        /** Sends this event once, the first time the user types into the field. */
        public void on(final EditText field) {
            field.addTextChangedListener(new TextWatcher() {
                // kept, not removed: a watcher removed inside afterTextChanged breaks TextView's loop over its watchers
                private boolean sent;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (sent) return;
                    sent = true;
                    send();
                }
            });
        }

        public void send() {
            if (userId != null) event.param("user_id", userId);
            if (currentPage != null && !event.getParams().containsKey("screen")) event.param("screen", currentPage);
            event.dispatch();
        }
    }
}
