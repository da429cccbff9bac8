/*
 * Watches the framework action bar container, found by the "action_bar_container" id in the
 * android package, and reports its height to a listener whenever a layout pass changes it. attach
 * records the current height and registers for layout changes; detach removes the registration and
 * resets the stored height. Static helpers find the tab strip inside the same container and switch
 * an ActionBar to tab navigation, fading in the tabs and their stacked background.
 */
package com.cybetor.obvitro.callback;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.cybetor.obvitro.R;

public class ActionBarHeightDetector implements View.OnLayoutChangeListener {
    public interface ActionBarHeightChangeListener {
        void onActionBarHeightChange(int actionBarHeight);
    }

    private final ActionBarHeightChangeListener listener;

    private View actionBarContainer;
    /**
     * Last reported height; -1 while not attached.
     */
    private int actionBarContainerHeight = -1;

    public ActionBarHeightDetector(ActionBarHeightChangeListener listener) {
        this.listener = listener;
    }

    public int attach(Activity activity) {
        int ret = 0;
        // Any failure, such as the container not being found, is swallowed and 0 is returned; 0 is
        // also returned for a null activity.
        try {
            if (activity != null) {
                Resources res = activity.getResources();
                int action_bar_container = res.getIdentifier("action_bar_container", "id", "android");
                actionBarContainer = activity.findViewById(action_bar_container);
                actionBarContainer.addOnLayoutChangeListener(this);

                // This may still be 0 if the container has not been laid out yet; later changes
                // arrive through onLayoutChange.
                actionBarContainerHeight = actionBarContainer.getHeight();
                ret = actionBarContainerHeight;
            }
        } catch (Throwable t) {
        }
        return ret;
    }

    public void detach() {
        actionBarContainerHeight = -1;
        if (actionBarContainer != null) {
            actionBarContainer.removeOnLayoutChangeListener(this);
            actionBarContainer = null;
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            // Only real height changes are reported: a stored 112 and a new 0 call the listener
            // with 0, while a move without a resize does not. Any failure here is swallowed.
            if (actionBarContainerHeight != actionBarContainer.getHeight() ) {
                actionBarContainerHeight = actionBarContainer.getHeight();
                listener.onActionBarHeightChange(actionBarContainerHeight);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Returns the first HorizontalScrollView child of the container, or null if there is none or
     * the lookup fails.
     */
    public static View tabs(Activity activity) {
        try {
            Resources res = activity.getResources();
            int action_bar_container = res.getIdentifier("action_bar_container", "id", "android");
            ViewGroup actionBarContainer = (ViewGroup) activity.findViewById(action_bar_container);
            for (int i = 0; i < actionBarContainer.getChildCount(); i++) {
                if (actionBarContainer.getChildAt(i) instanceof HorizontalScrollView) {
                    return actionBarContainer.getChildAt(i);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static void turnOnTabsWithAnimation(ActionBar ab, Activity activity) {
        int mode = ab.getNavigationMode();
        // only switch and animate when not already in tab mode
        if (mode != ActionBar.NAVIGATION_MODE_TABS) {
            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // If the strip is not found, tab mode is still set but nothing is animated.
            View bar = tabs(activity);
            if (bar != null) {
                ColorDrawable background = new ColorDrawable(activity.getResources().getColor(R.color.ObviTro_Theme_Main_ActionBar_Background));
                ab.setStackedBackgroundDrawable(background);
                // Both start fully transparent so they fade in together: view alpha runs from 0 to
                // 1 as a float, and drawable alpha from 0 to 255 as an int.
                bar.setAlpha(0);
                background.setAlpha(0);

                int duration = activity.getResources().getInteger(R.integer.animation_duration);
                int offset = activity.getResources().getInteger(R.integer.animation_offset);
                AnimatorSet as = new AnimatorSet();
                ObjectAnimator tabOpacity = ObjectAnimator.ofFloat(bar, "alpha", 0, 1);
                ObjectAnimator barOpacity = ObjectAnimator.ofInt(background, "alpha", 0, 255);
                as.playTogether(tabOpacity, barOpacity);
                as.setStartDelay(offset);
                as.setDuration(duration);
                as.start();
            }
        }
    }
}
