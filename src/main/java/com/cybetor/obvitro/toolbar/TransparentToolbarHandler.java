/*
 * Keeps the toolbar background fully transparent: after attach() sets the title and other state,
 * onAttach sets its alpha to 0.
 */
package com.cybetor.obvitro.toolbar;

import android.support.v7.widget.Toolbar;

public class TransparentToolbarHandler extends ToolbarHandler {

    @Override
    protected void onAttach(Toolbar toolbar) {
        // set transparent background
        toolbarDrawable.setAlpha(0);
    }

    @Override
    protected boolean handlesTransparencyControl() {
        // Returning true stops attach() from first forcing alpha to 255, so the background does
        // not flash opaque before onAttach clears it.
        return true;
    }
}
