/*
 * Shows a confirmation dialog. Its Cancel button has no listener and only closes the dialog. The
 * delete button records a tracking event and queues a DELETE request for the current user on
 * App.queue. A successful response passes the activity captured at click time to
 * Tools.byeByeMitte; an error response hands the VolleyError to Advice.AcidCat().throwsUp.
 */
package com.cybetor.obvitro.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.Advice;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.sdk.ObviTro;

/**
 * Asks before deleting the account. On yes it sends DELETE /v2/users/me and, once the server has
 * deleted it, logs out like the logout row does.
 */
public class SettingsDeleteAccountFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return DialogUtil.getAlertDialogBuilder(getActivity())
                .setTitle(R.string.settings_account_delete_button_label)
                .setMessage(R.string.settings_account_delete_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Track.event("delete account");
                        // Captured at click time, while the fragment is attached. The response
                        // comes later, when getActivity() might already return null.
                        final Activity activity = getActivity();
                        // Volley runs both callbacks on the main thread once the request finishes,
                        // which is after the dialog has closed.
                        App.queue.add(new MjolnirRequest<String>(ObviTro.path("/v2/users/me").with(App.the().account()).delete(),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // Runs only after a successful response. On an error, this
                                        // step is skipped and the user stays logged in.
                                        Tools.byeByeMitte(activity);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Advice.AcidCat().throwsUp(error);
                                    }
                                }));
                    }
                })
                .create();
    }
}
