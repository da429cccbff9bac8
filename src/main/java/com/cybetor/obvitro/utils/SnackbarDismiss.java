package com.cybetor.obvitro.utils;

import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;

/**
 * Dismisses a snackbar when its pager moves on.
 */
public class SnackbarDismiss {

    /** Dismissed the first time the pager's scroll state becomes state. */
    public static void onState(final Snackbar snackbar, final ViewPager pager, final int state) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int s) {
                if (s == state) {
                    pager.removeOnPageChangeListener(this);
                    snackbar.dismiss();
                }
            }
        });
    }

    /** Dismissed when the pager shows a page other than page. */
    public static void outOfPageNumber(final Snackbar snackbar, final ViewPager pager, final int page) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != page) {
                    pager.removeOnPageChangeListener(this);
                    snackbar.dismiss();
                }
            }
        });
    }
}
