/*
 * Times every app request whose URL starts with the obvitro base URL and keeps start times in a
 * shared map keyed by request hash code. The Volley listener stores the time on the start event
 * and, on failure or success, hands it to report, which computes the duration, logs a line in
 * debug builds and sends a tracking event when the millisecond clock ends in 10 modulo 20. The
 * nested OkHttp interceptor measures each call on its own clock and tracks only CDN image
 * responses, and only in non-debug builds. Both paths share stripUrl and bucket, so their tracked
 * URLs and duration bands have the same shape.
 */
package com.cybetor.obvitro.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.etc.ObvitroAppSettings;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.sdk.ObviTro;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens to every request on the app queue, times obvitro API calls by request hash code, logs them
 * in debug builds and sends about one in twenty as tracking events.
 */
public class NetworkMonitor implements ObservableRequestQueue.Listener {

    /**
     * Path segments kept verbatim by stripUrl; any other segment is rewritten to "me" or "*" or
     * left as is, depending on the account and the flag.
     */
    private static final HashSet<String> ACCEPTED_PATHS = new HashSet<>();
    private static NetworkMonitor sInstance;

    private NetworkMonitor() {}

    static {
        ACCEPTED_PATHS.add("v2");
        ACCEPTED_PATHS.add("photos");
        ACCEPTED_PATHS.add("collections");
        ACCEPTED_PATHS.add("users");
        ACCEPTED_PATHS.add("me");
        ACCEPTED_PATHS.add("search");
        ACCEPTED_PATHS.add("likedPhotos");
        ACCEPTED_PATHS.add("popular");
        ACCEPTED_PATHS.add("discover");
        ACCEPTED_PATHS.add("collection");
        ACCEPTED_PATHS.add("followers");
        ACCEPTED_PATHS.add("friends");
        ACCEPTED_PATHS.add("favoritedAlbums");
        ACCEPTED_PATHS.add("missions");
        ACCEPTED_PATHS.add("lightweight");
        ACCEPTED_PATHS.add("topics");
        ACCEPTED_PATHS.add("albums");
        ACCEPTED_PATHS.add("favoriters");
        ACCEPTED_PATHS.add("contributors");
        ACCEPTED_PATHS.add("likers");
        ACCEPTED_PATHS.add("comments");
        ACCEPTED_PATHS.add("news");
        ACCEPTED_PATHS.add("read");
        ACCEPTED_PATHS.add("venues");
        ACCEPTED_PATHS.add("contacts");
        ACCEPTED_PATHS.add("auth");
        ACCEPTED_PATHS.add("login");
        ACCEPTED_PATHS.add("signUp");
        ACCEPTED_PATHS.add("feed");
        ACCEPTED_PATHS.add("follow");
        ACCEPTED_PATHS.add("batch");
        ACCEPTED_PATHS.add("h");
        ACCEPTED_PATHS.add("w");
        ACCEPTED_PATHS.add("sq");
        ACCEPTED_PATHS.add("thumb");
    }

    /**
     * Idempotent: the second and later calls return early, so the listener is registered on
     * App.queue only once.
     */
    public static void init() {
        if( sInstance != null ) return;
        sInstance = new NetworkMonitor();
        App.queue.registerListener(sInstance);
    }

    /**
     * Start times written on the start event and read, then removed, by report; the concurrent map
     * lets queue callbacks touch it from different threads.
     */
    ConcurrentHashMap<Integer, Long> times = new ConcurrentHashMap<>();

    @Override
    public void onStatusUpdate(Request request, int event, Object result) {
        // Any exception from the URL check or timing is swallowed below, so monitoring never
        // disturbs the queue's callback.
        if( request == null ) return;

        try {
            // filter out anything that is not obvitro related
            if( !request.getUrl().startsWith(ObviTro.getBaseUrl()) ) return;

            long time = System.currentTimeMillis();
            // The hash code is the only link between a start event and its finish event; a finish
            // with no recorded start is ignored in report.
            int hash = request.hashCode();

            switch (event) {
                case 0: // started
                    times.put(hash, time);
                    break;

                case 1: // failed
                    report(request, result, hash, time, false);
                    break;

                case 2: // succeeded
                    report(request, result, hash, time, true);
                    break;
            }
        } catch (Throwable t) {
            // ignored
        }
    }

    /**
     * With no stored start there is no duration, so nothing is logged or tracked and the map is
     * left unchanged.
     */
    private void report(Request request, Object result, int hash, long time, boolean success) {
        Long start = times.get(hash);
        if( start == null ) return;

        long duration = time - start;

        if( ObvitroAppSettings.DEBUG ) {
            StringBuilder sb = new StringBuilder();
            sb.append(success ? "OK " : "FAIL");
            sb.append("[");
            sb.append(duration);
            sb.append("ms] ");
            sb.append(method(request.getMethod()));

            sb.append(" ");
            sb.append(stripUrl(request.getUrl(), true));

            sb.append(" ");
            sb.append(stripUrl(request.getUrl(), false));

            if( result instanceof Throwable ) {
                sb.append(" ");
                sb.append(result.getClass().getCanonicalName());
            }
            Log.i(this, sb.toString());
        }

        // roughly 1 in 20 requests gets tracked
        if( time % 20 == 10 ) {
            Track.Event event = Track
                    .debug("NetworkMonitor")
                    .param("duration", String.valueOf(duration))
                    .param("duration bucket", bucket(duration))
                    .param("url", stripUrl(request.getUrl(), true))
                    .param("status", success ? "OK" : "FAIL")
                    .param("method", method(request.getMethod()));

            if (result instanceof Throwable) {
                event.param("error", result.getClass().getCanonicalName());
            }
            event.send();
        }

        // Removing the entry stops a later event carrying the same hash from reusing this start
        // time.
        times.remove(hash);
    }

    public static String stripUrl(String url, boolean stripNumericalParts) {
        Uri u = Uri.parse(url);
        ArrayList<String> paths = new ArrayList<>(u.getPathSegments());
        for(int i=0; i<paths.size(); i++) {
            String segment = paths.get(i);
            if( !ACCEPTED_PATHS.contains(segment) ) {
                if( App.the().hasAccount() && segment.equals(App.the().account().user.id) ) {
                    paths.set(i, "me");
                } else if( stripNumericalParts ) {
                    paths.set(i, "*");
                }
            }
        }

        return "/" + TextUtils.join("/", paths);
    }

    /**
     * Lower bounds are inclusive: 49 gives "0-50ms", 50 and 499 give "50-500ms", 500 gives
     * "500ms-1s", and 20000 or more gives ">20s".
     */
    static String bucket(long duration) {
        if( duration < 50 ) return "0-50ms";
        if( duration < 500 ) return "50-500ms";
        if( duration < 1000 ) return "500ms-1s";
        if( duration < 5000 ) return "1-5s";
        if( duration < 10000 ) return "5-10s";
        if( duration < 20000 ) return "10-20s";
        return ">20s";
    }

    /**
     * Any method code not listed, including GET, is reported as "GET".
     */
    public static String method(int method) {
        switch (method) {
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.GET:
            default:
                return "GET";
        }
    }

    public static class Interceptor implements com.squareup.okhttp.Interceptor {

        public static final String TAG = NetworkMonitor.class.getSimpleName()+"$Interceptor";

        @Override
        public Response intercept(Chain chain) throws IOException {
            com.squareup.okhttp.Request request = chain.request();
            // nanoTime is used instead of the wall clock, so the measured span is not shifted by
            // clock changes; it covers the whole rest of the chain.
            long t1 = System.nanoTime();

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            long durationNanos = t2 - t1;
            // Example: 12,345,678 ns gives 12.345678 ms, which the debug log prints as "12.3ms".
            double durationMillis = durationNanos / 1000000.0;

            try {
                String url = response.request().url().toString();
                if (ObvitroAppSettings.DEBUG)
                    android.util.Log.d(TAG, String.format("Received response for %s in %.1fms", url, durationMillis));

                // The wall-clock value serves only as a cheap roughly one-in-twenty sample,
                // independent of the nanoTime measurement above.
                if (!ObvitroAppSettings.DEBUG && System.currentTimeMillis() % 20 == 10) {
                    track(url, durationMillis, response);
                }
            } catch (Throwable eat) {
                // ignored
            }

            return response;
        }

        public void track(String url, double durationMillis, Response response) {
            // only track CDN images
            if( !url.contains(Tools.CDN_PATH) ) return;

            HashMap<String, String> params = new HashMap<>();
            // The cast truncates, so 12.9 ms is reported and bucketed as 12.
            long duration = (long) durationMillis;
            params.put("duration", String.valueOf(duration));
            params.put("duration bucket", bucket(duration));
            params.put("url", stripUrl(url, true));

            for (String header : response.headers().names()) {
                if (TextUtils.isEmpty(header)) continue; // this probably never happens

                // only keep the tracked headers
                if (!TRACKED_RESPONSE_HEADERS.contains(header.toLowerCase()))
                    continue;

                String value = response.header(header);
                if( value == null || TextUtils.isEmpty(value) ) continue;

                params.put(header.toLowerCase(), value);
            }

            Track.Event event = Track.debug("ImageMonitor");
            for (Map.Entry<String, String> pair : params.entrySet()) {
                event.param(pair.getKey(), pair.getValue());
            }
            event.send();
        }

        /**
         * Must stay lower-case, because track compares it against lower-cased header names.
         */
        public static List<String> TRACKED_RESPONSE_HEADERS = Arrays.asList(
                "backend",
                "server",
                "content-length",
                "via",
                "content-type",
                "x-cache",
                "x-cache-hits");
    }
}
