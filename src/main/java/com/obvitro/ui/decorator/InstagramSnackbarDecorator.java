/*
 * Handles an activity result with request code 67 and RESULT_OK by showing an importing snackbar
 * for five seconds on the decorated view. It anchors to the coordinator view, falling back to the
 * content view, and when a pager exists it hands the snackbar to SnackbarDismiss.onState with the
 * idle scroll state.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.SnackbarDismiss;

/**
 * Listen to instagrams back=ok and show snackbar saying photos are being fetched
 */
public class InstagramSnackbarDecorator extends Deco {

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 67
                && resultCode == Activity.RESULT_OK) {

            View rootView = getDecorated().view();
            View coordinator = rootView.findViewById(R.id.coordinator);
            if(coordinator == null) {
                coordinator = rootView.findViewById(R.id.content);
            }
            ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);

            // The duration is in milliseconds: 5 * 1000 = 5000.
            Snackbar snackbar = Snackbar.make(coordinator, R.string.instagram_importing, 5 * 1000);
            snackbar.show();

            if(pager != null)
                SnackbarDismiss.onState(snackbar, pager, ViewPager.SCROLL_STATE_IDLE);
        }
    }
}
