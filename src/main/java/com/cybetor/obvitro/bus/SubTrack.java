/*
 * Event types that other code posts on the bus, plus Otto subscribers that send them on as
 * Track.Event with named params. SubEvents logs login steps, market steps and each posted OnTap.
 * SubPages passes each posted Track.SimplePage to Track.onPage. Two static helpers send the
 * upload-error and mission-dialog events directly, without the bus.
 */
package com.cybetor.obvitro.bus;

import com.cybetor.obvitro.utils.Track;
import com.obvitro.sdk.Mission;
import com.squareup.otto.Subscribe;

/**
 * Tracking from the bus: events posted by login, market and the taps, sent through {@link Track}.
 */
public class SubTrack {

    /** a login step: action (login, new, login_error, reset_password), method, error code */
    public static class LoginEvent {
        public final String action;
        public final String method;
        public final String code;

        public LoginEvent(String action, String method) {
            this(action, method, null);
        }

        public LoginEvent(String action, String method, String code) {
            this.action = action;
            this.method = method;
            this.code = code;
        }
    }

    /** a step of entering the market */
    public static class MarketInterceptor {
        public final String action;
        public final String value;
        public final String error;
        /**
         * Not final because it is set after construction through the chained source() call; it
         * stays null when that call is not made.
         */
        public String source;

        public MarketInterceptor(String action, String value, String error) {
            this.action = action;
            this.value = value;
            this.error = error;
        }

        /**
         * Returns this so the call can be chained onto the constructor before the event is posted.
         */
        public MarketInterceptor source(String source) {
            this.source = source;
            return this;
        }
    }

    public static void trackFileTooBigError(long fileSize) {
        new Track.Event("upload_error").param("reason", "file_too_big").param("size", fileSize).send();
    }

    public static void trackMissionMarketDialog(String photoId, Mission mission, String source, boolean market, String action) {
        // A null mission is sent as a null mission id instead of failing.
        new Track.Event("mission_market_dialog").param("photo", photoId).param("mission", mission == null ? null : mission.id)
                .param("source", source).param("market", market).param("action", action).send();
    }

    public static class SubEvents {

        @Subscribe
        public void onLogin(LoginEvent event) {
            new Track.Event("login").param("action", event.action).param("method", event.method).param("code", event.code).send();
        }

        @Subscribe
        public void onMarket(MarketInterceptor event) {
            new Track.Event("market").param("action", event.action).param("value", event.value)
                    .param("error", event.error).param("source", event.source).send();
        }

        @Subscribe
        public void onTap(OnTap<?> tap) {
            // The event is named after the runtime class's simple name, so an OnTap.Photo.Like tap
            // is sent as tap_Like along with its action code.
            new Track.Event("tap_" + tap.getClass().getSimpleName()).param("action", tap.getAction()).send();
        }
    }

    /** the pages shown: each page posted on the bus (Otto takes classes only, not the Track.Page interface) */
    public static class SubPages {

        @Subscribe
        public void onPage(Track.SimplePage page) {
            Track.onPage(page);
        }
    }
}
