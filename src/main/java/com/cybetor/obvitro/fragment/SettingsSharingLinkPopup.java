/*
 * Shows a dialog with a username field and a password field for one sharing service, chosen by the
 * int type passed through get. On OK it starts an XAuthThread for that type with both strings. The
 * thread's onSuccess does nothing here; onFail shows the thread's error message as a long toast.
 * Cancel only closes the dialog.
 */
package com.cybetor.obvitro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.tasks.XAuthThread;
import com.cybetor.obvitro.utils.Tools;

/**
 * Links a sharing service that logs in by name and password (twitter 2, tumblr 4): the user's
 * name and password go to the service through {@link XAuthThread}, which stores the link.
 */
public class SettingsSharingLinkPopup extends DialogFragment {

    /**
     * Argument key for the service type; onCreateDialog reads it back.
     */
    static final String KEY_TYPE = "SettingsSharingLinkPopup.key.type";

    /**
     * Gives each type its own tag, for example type 2 gives "SettingsSharingLinkPopup.2".
     */
    public static String TAG(int type) {
        return "SettingsSharingLinkPopup." + type;
    }

    /**
     * The type goes into the fragment arguments so it survives the fragment being recreated.
     */
    public static SettingsSharingLinkPopup get(int type) {
        SettingsSharingLinkPopup popup = new SettingsSharingLinkPopup();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        popup.setArguments(args);
        return popup;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the popup must be created through get.
        final int type = getArguments().getInt(KEY_TYPE);
        final EditText username = new EditText(getActivity());
        username.setHint(R.string.ConnectServices_username_hint);
        final EditText password = new EditText(getActivity());
        password.setHint(R.string.ConnectServices_password_hint);
        // The text class combined with the password variation masks the typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(username);
        form.addView(password);
        // The title is the service name with its first letter upper-cased, for example "tumblr"
        // becomes "Tumblr". An empty name would make charAt throw.
        String name = Tools.serviceName(type);
        return new AlertDialog.Builder(getActivity())
                .setTitle(Character.toUpperCase(name.charAt(0)) + name.substring(1))
                .setView(form)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // A one-element array lets the anonymous listener reach the thread object.
                        // The listener is built before get returns, and a captured local must be
                        // effectively final.
                        final XAuthThread[] thread = new XAuthThread[1];
                        // success shows through the saved account; a failure is told here, the dialog being gone by then
                        thread[0] = XAuthThread.get(type, new XAuthThread.XAuthListener() {
                            @Override public void onSuccess() {}
                            // Uses the application context, which stays valid whatever has
                            // happened to the activity since OK was pressed.
                            @Override public void onFail() { Toast.makeText(App.the(), thread[0].getErrorMessage(), Toast.LENGTH_LONG).show(); }
                        });
                        // The text is read at click time. Empty fields are passed on as empty
                        // strings, with no check here.
                        thread[0].start(username.getText().toString(), password.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
