package com.cybetor.obvitro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.cybetor.obvitro.R;

/**
 * Asks a user who is not a market seller yet whether to join the market before a photo goes to
 * it. The answer goes to the other fragments of its manager as an activity result for the
 * request code that is its tag: 1 join, 0 not now.
 */
public class SellerRegistrationFragment extends DialogFragment {

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.obvitro_market)
                .setMessage(R.string.whats_new_text_4)
                .setPositiveButton(R.string.action_join_market, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        answer(1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        answer(0);
                    }
                })
                .create();
    }

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        answer(0);
    }

    private void answer(int result) {
        if (getFragmentManager() == null) return;
        for (Fragment f : getFragmentManager().getFragments()) {
            if (f != this && f != null) f.onActivityResult(Integer.parseInt(getTag()), result, null);
        }
    }
}
