package com.obvitro.ui.decorator;

import android.app.Activity;

import com.cybetor.obvitro.R;

/**
 * The toolbar's button closes the activity (e.g. the album widget's set-up), not just the screen.
 */
public class ToolbarBackDecorator extends ToolbarUpDecorator {

    @Override
    protected int icon() {
        return R.drawable.actionbar_back;
    }

    @Override
    protected void leave(Activity activity) {
        activity.finish();
    }
}
