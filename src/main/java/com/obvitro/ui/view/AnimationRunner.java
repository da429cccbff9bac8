package com.obvitro.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvitro.mortar.MortarActivity;

/**
 * Plays pop animations (a drawable that pops up and fades, see {@link PopAnimationOverlay}) over
 * views of an activity. One overlay per activity, laid over the activity's content.
 */
public class AnimationRunner {

    private final PopAnimationOverlay overlay;

    private AnimationRunner(PopAnimationOverlay overlay) {
        this.overlay = overlay;
    }

    /**
     * The runner of the context's activity, or null when there is no activity content to draw on.
     */
    public static AnimationRunner get(Context context) {
        Activity activity = MortarActivity.findActivity(context);
        if (activity == null) return null;
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) return null;

        PopAnimationOverlay overlay = (PopAnimationOverlay) content.findViewWithTag(AnimationRunner.class);
        if (overlay == null) {
            overlay = new PopAnimationOverlay(activity);
            overlay.setTag(AnimationRunner.class);
            ((FrameLayout) content).addView(overlay, new FrameLayout.LayoutParams(0, 0));
        }
        return new AnimationRunner(overlay);
    }

    /**
     * Pops the drawable centred over the anchor.
     */
    public void animatePop(@DrawableRes int drawableRes, View anchor) {
        int[] anchorAt = new int[2];
        int[] parentAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        ((View) overlay.getParent()).getLocationInWindow(parentAt);

        ViewGroup.LayoutParams params = overlay.getLayoutParams();
        params.width = anchor.getWidth();
        params.height = anchor.getHeight();
        overlay.setLayoutParams(params);
        overlay.setTranslationX(anchorAt[0] - parentAt[0]);
        overlay.setTranslationY(anchorAt[1] - parentAt[1]);
        overlay.bringToFront();
        overlay.popDrawable(drawableRes);
    }
}
