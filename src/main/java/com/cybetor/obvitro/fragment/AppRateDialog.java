/*
 * Counts app opens in private shared preferences and shows a three-button rating dialog each time
 * the counter reaches 10. The counter restarts at 0 when the dialog is shown, so "later", which
 * only dismisses, waits another 10 opens. The other two buttons set a "done" flag that makes
 * onAppOpen return at once from then on.
 */
package com.cybetor.obvitro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.cybetor.obvitro.R;

/**
 * Asks for a rating in the store once the app was opened often enough: after 10 opens, and after
 * "later" 10 opens more; "rate now" and "no, thanks" end it.
 */
public class AppRateDialog extends DialogFragment {

    private static final String TAG = "AppRateDialog";
    private static final int OPENS = 10;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /** Counts the open and shows the dialog when it is due. */
    public static void onAppOpen(FragmentActivity activity) {
        SharedPreferences prefs = prefs(activity);
        if (prefs.getBoolean("done", false)) return;
        // A stored 9 becomes 10 here, so 0 is written back and the dialog shows; a stored 3
        // becomes 4 and is written as is.
        int opens = prefs.getInt("opens", 0) + 1;
        prefs.edit().putInt("opens", opens >= OPENS ? 0 : opens).apply();
        if (opens >= OPENS) new AppRateDialog().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The button listeners write preferences through this application context, captured once
        // when the dialog is built.
        final Context context = getActivity().getApplicationContext();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_rate_title)
                .setMessage(R.string.app_rate_message)
                .setPositiveButton(R.string.app_rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // done is written before the store link is launched, so a failed launch
                        // still ends the prompts.
                        prefs(context).edit().putBoolean("done", true).apply();
                        try {
                            // ActivityNotFoundException, thrown when nothing can open the link, is
                            // swallowed and the dialog just closes.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                })
                .setNeutralButton(R.string.app_rate_later, null)
                .setNegativeButton(R.string.app_rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs(context).edit().putBoolean("done", true).apply();
                    }
                })
                .create();
    }
}
