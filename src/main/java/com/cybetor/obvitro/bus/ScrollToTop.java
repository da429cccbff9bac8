package com.cybetor.obvitro.bus;

import android.support.v4.app.Fragment;

/**
 * Asks the given fragment (a list, or a pager that passes it to its visible page) to scroll to
 * its top.
 */
public class ScrollToTop {
    public final Fragment fragment;

    public ScrollToTop(Fragment fragment) {
        this.fragment = fragment;
    }
}
