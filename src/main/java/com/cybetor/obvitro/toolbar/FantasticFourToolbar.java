/*
 * Titles the toolbar by the selected page, mapping positions 0 to 3 onto four string resources.
 */
package com.cybetor.obvitro.toolbar;

import com.cybetor.obvitro.R;

public class FantasticFourToolbar extends ToolbarHandler {

    public FantasticFourToolbar() {
    }

    @Override
    protected int getTitleResId() { return TITLES[currentSelected]; }

    public void onPageSelected(int position) {
        // Positions outside 0 to 3 make the next title lookup throw; no refresh is requested here.
        currentSelected = position;
    }

    private int currentSelected = 0;
    private static final int[] TITLES = {
        R.string.label_discover, R.string.label_friends, R.string.label_missions, R.string.label_profile
    };
}
