/*
 * Shows messages as long toasts on the application context and lets a request-queue listener show
 * failed requests' errors as a snack in one activity. AcidCat and Meissner hold no state, and the
 * handler keeps only its activity until tearDown.
 */
package com.cybetor.obvitro.widgets;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.utils.Debounce;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.ui.util.AcidSnack;

/**
 * Messages for the user from anywhere in the app: AcidCat tells of errors, Meissner of success.
 * AcidCatHandler shows the errors of failed requests in its activity, at most one per 12 s.
 */
public class Advice {

    /**
     * Every AcidCatHandler passes this same key to Debounce.d.
     */
    private static final String LIMIT = "MainActivity.AdviceCat.Limit";

    public static AcidCat AcidCat() {
        return new AcidCat();
    }

    public static Meissner Meissner() {
        return new Meissner();
    }

    public static String decodeException(Throwable error, boolean debug) {
        return AcidSnack.decodeException(error, debug);
    }

    /**
     * The application context is used, so a toast needs no activity at hand.
     */
    private static void toast(CharSequence text) {
        Toast.makeText(App.the(), text, Toast.LENGTH_LONG).show();
    }

    public static class AcidCat {
        public void says(int message) {
            toast(App.the().getString(message));
        }

        /**
         * Passes debug as false to AcidSnack.decodeException.
         */
        public void throwsUp(Throwable error) {
            toast(decodeException(error, false));
        }
    }

    public static class Meissner {
        public void says(int message) {
            toast(App.the().getString(message));
        }
    }

    public static class AcidCatHandler implements ObservableRequestQueue.Listener {
        private Activity activity;

        public AcidCatHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onStatusUpdate(Request request, int status, Object result) {
            // The checks short-circuit in order, so Debounce.d is reached only for a failed
            // request with a Throwable result while an activity is held.
            if (status == ObservableRequestQueue.STATUS_FAILED && result instanceof Throwable
                    && activity != null && !Debounce.d(LIMIT, 12 * 1000)) {
                AcidSnack.get(activity).showError((Throwable) result);
            }
        }

        /**
         * After this, status updates show nothing, because activity is null.
         */
        public void tearDown() {
            activity = null;
        }
    }
}
