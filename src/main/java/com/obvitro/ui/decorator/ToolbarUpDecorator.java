/*
 * Puts a navigation icon on the view's R.id.toolbar and sends its taps to leave(), which by
 * default acts like the back key. Subclasses change the icon through icon() and the action through
 * leave(); ToolbarBackDecorator finishes the activity instead.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cybetor.obvitro.R;

/**
 * The screen's toolbar gets an up arrow that leaves the screen as the back key does.
 */
public class ToolbarUpDecorator extends Deco {

    @Override
    public void onTakeView(View view, Bundle savedViewState) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // A screen with no toolbar is left as it is.
        if (toolbar == null) return;
        toolbar.setNavigationIcon(icon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getDecorated().activity();
                // A tap that arrives while no activity can be found is ignored.
                if (activity != null) leave(activity);
            }
        });
    }

    protected int icon() {
        return R.drawable.abc_ic_ab_back_material;
    }

    protected void leave(Activity activity) {
        activity.onBackPressed();
    }
}
