/*
 * Runs as a permission control's action and shows the string resource id stored under
 * KEY_STRING_ID in a long snackbar over the activity content.
 */
package com.obvitro.ui.util;

import android.support.design.widget.Snackbar;

/**
 * Shows the string of the control's arg "SnackbarActionable.KEY_STRING_ID" in a snackbar.
 */
public class SnackbarActionable implements PermissionControl.Actionable {

    public static final String KEY_STRING_ID = "SnackbarActionable.KEY_STRING_ID";

    @Override
    public void run(PermissionControl control) {
        Object stringId = control.arg(KEY_STRING_ID);
        // Any other value, or no value at all, shows nothing.
        if (stringId instanceof Integer) {
            Snackbar.make(control.activity.findViewById(android.R.id.content), (Integer) stringId, Snackbar.LENGTH_LONG).show();
        }
    }
}
