/*
 * Shows a dialog whose content is a child fragment back stack, starting with the unlock intro
 * page. Further pages are pushed with addFragment. Back goes through this stack before it closes
 * the dialog. Dismissing the dialog finishes the host activity, so the dialog acts as that
 * activity's whole screen.
 */
package com.cybetor.obvitro.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;

public class UnlockFilterDialogFragment extends TrackDialogFragment implements DialogInterface.OnKeyListener, Track.Page {

    public static final String TAG = "UnlockFilterDialogFragment.TAG";
    /**
     * Computed once, when the class loads. It is the shorter screen side minus 20dp on each side;
     * for a 1080-pixel short side where 20dp is 60 pixels, it is 1080 - 120 = 960.
     */
    public static final int DIALOG_MAX_WIDTH = Math.min(App.the().getScreenHeight(), App.the().getScreenWidth()) - Tools.dp2px(20) * 2;

    View root;

    public static void show(android.support.v4.app.FragmentManager fm) {

        FragmentTransaction ft = fm.beginTransaction();
        // The dialog gets its own back-stack entry, so back on the host pops it.
        ft.addToBackStack(null);

        // Create and show the dialog.
        UnlockFilterDialogFragment newFragment = new UnlockFilterDialogFragment();

        Bundle args = new Bundle();

        newFragment.setArguments(args);

        newFragment.show(ft, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window changes come before any content is inflated, because requestFeature must run
        // before content is added.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnKeyListener(this);

        root = inflater.inflate(R.layout.dialog_fragment_container, container, false);

        // After recreation the child back stack is restored, so the intro page is added only on a
        // first start.
        if(getChildFragmentManager().getBackStackEntryCount() == 0) {
            addFragment(UnlockFilterIntroFragment.newInstance(getChildFragmentManager()));
        }

        return root;
    }

    public void addFragment(Fragment fragment) {
        android.support.v4.app.FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Tagged with the fragment's hash code, and each page is pushed onto the child back stack.
        transaction.replace(R.id.content_frame, fragment, String.valueOf(fragment.hashCode()));
        transaction.addToBackStack(fragment.getTag());
        transaction.commit();
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the dialog from being
        // dismissed when its view is destroyed on a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only on a back event that is not ACTION_DOWN. With more than one child page it pops
        // one page and consumes the key. On the last page it returns false and leaves back to the
        // dialog, which dismisses it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            FragmentManager fm = getChildFragmentManager();
            if(fm.getBackStackEntryCount() > 1){
                fm.popBackStack();
                return true;
            }
        }
        return false;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity a = getActivity();
        // The host activity exists only for this dialog, so it closes with it. It is skipped if
        // the fragment is already detached.
        if(a != null) a.finish();
    }

    @Override
    public String getPageName() {
        return "unlock_filters";
    }
}
