/*
 * Shows a yes/no dialog for unlinking one sharing service, chosen by an int type kept in the
 * fragment arguments. OK starts a RemoveSocialMediaTask for that type; Cancel has no listener, so
 * it only closes the dialog. Create the popup through get, because onCreateDialog reads the type
 * back from the arguments.
 */
package com.cybetor.obvitro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.tasks.RemoveSocialMediaTask;
import com.cybetor.obvitro.utils.Tools;

/**
 * Asks whether to unlink a connected sharing service; on yes {@link RemoveSocialMediaTask} unlinks it.
 */
public class SettingsSharingUnlinkPopup extends DialogFragment {

    static final String KEY_TYPE = "SettingsSharingUnlinkPopup.key.type";

    /**
     * The type makes the tag unique per service, e.g. type 5 gives "SettingsSharingUnlinkPopup.5",
     * so popups for two services can coexist in one FragmentManager.
     */
    public static String TAG(int type) {
        return "SettingsSharingUnlinkPopup." + type;
    }

    public static SettingsSharingUnlinkPopup get(int type) {
        SettingsSharingUnlinkPopup popup = new SettingsSharingUnlinkPopup();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        popup.setArguments(args);
        return popup;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Declared final so the click listener below can capture it.
        final int type = getArguments().getInt(KEY_TYPE);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.settings_sharing_unlink, Tools.serviceName(type)))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        new RemoveSocialMediaTask(type).start();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
