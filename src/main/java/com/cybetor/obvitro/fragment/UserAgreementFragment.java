package com.cybetor.obvitro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Persistence;
import com.cybetor.obvitro.utils.Tools;

/**
 * Where the app came installed with the device, the user has to agree to its terms before it goes
 * online; until then nothing is loaded from the internet (canIntoInternetz). An app the user
 * installed was agreed to at install.
 */
public class UserAgreementFragment extends DialogFragment {

    private static final String TAG = "UserAgreementFragment";
    private static final String KEY_AGREED = Persistence.key(UserAgreementFragment.class, "agreed");

    public static boolean canIntoInternetz() {
        return Tools.preinstallManufacturer() == null || Persistence.getB(KEY_AGREED);
    }

    public static void showIfNecessary(FragmentManager fm) {
        if (!canIntoInternetz() && fm.findFragmentByTag(TAG) == null) {
            new UserAgreementFragment().show(fm, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.user_agreement_title)
                .setMessage(getString(R.string.user_agreement_message, Tools.TOS_PATH()))
                .setPositiveButton(R.string.user_agreement_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Persistence.setB(KEY_AGREED, true);
                    }
                })
                .setNegativeButton(R.string.user_agreement_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .create();
    }
}
