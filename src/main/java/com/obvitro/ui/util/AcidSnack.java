package com.obvitro.ui.util;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;

/**
 * Error messages for the user, shown in a snackbar at the bottom of an activity.
 */
public class AcidSnack {

    /** An activity that shows the errors itself (found through getSystemService("AcidSnack")). */
    public interface Interface {
        void showError(Throwable error);
    }

    private final Activity activity;

    private AcidSnack(Activity activity) {
        this.activity = activity;
    }

    public static AcidSnack get(Activity activity) {
        return new AcidSnack(activity);
    }

    public void showError(Throwable error) {
        if (activity == null) return;
        Object own = activity.getSystemService("AcidSnack");
        if (own instanceof Interface) {
            ((Interface) own).showError(error);
            return;
        }
        Snackbar.make(activity.findViewById(android.R.id.content), decodeException(error, false), Snackbar.LENGTH_LONG).show();
    }

    /** Shows the error's message in a snackbar on view for the given seconds. */
    public static void showDefaultSnack(View view, Throwable error, int seconds) {
        Snackbar.make(view, decodeException(error, false), seconds * 1000).show();
    }

    /**
     * The message for the user: the server's message for an API error, a no-connection text for a
     * network failure, else a general one. With debug the exception's class is added.
     */
    public static String decodeException(Throwable error, boolean debug) {
        String message;
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            message = App.the().getString(R.string.acid_snack_no_connection);
        } else if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            message = error.getMessage();
        } else {
            message = App.the().getString(R.string.acid_snack_error);
        }
        if (debug && error != null) {
            message += " (" + error.getClass().getSimpleName() + ")";
        }
        return message;
    }
}
