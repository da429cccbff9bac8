/*
 * Page view holder that also records the page path it was built for.
 */
package com.obvitro.ui.adapters;

import android.view.View;

public class PageHolder extends ScreenPagerAdapter.ViewHolder {
    public final String path;

    public PageHolder(View itemView, String path) {
        super(itemView);
        this.path = path;
    }
}
