/*
 * Builds the app's dialogs and returns them unshown, for the caller to set up and show.
 */
package com.cybetor.obvitro.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's dialogs, built in one place.
 */
public class DialogUtil {

    public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        // Indeterminate makes the dialog spin without a percentage.
        dialog.setIndeterminate(true);
        return dialog;
    }
}
