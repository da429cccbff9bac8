/*
 * Animates a view's layout width from the width it has when the animation starts toward a fixed
 * finish width. The first frame with a positive measured width only records that width and picks
 * the direction. Later frames interpolate between the two widths, and every frame requests a
 * layout.
 */
package com.cybetor.obvitro.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class WidthAnimation extends Animation {

    private View mView;
    private int mFinishWidth;
    private int originWidth;
    private boolean isCollapsing = true;

    private ViewGroup.LayoutParams layoutParams() {
        return mView.getLayoutParams();
    }

    public WidthAnimation(View v, int duration, int finishWidth) {
        setDuration(duration);
        mView = v;
        originWidth = 0;
        mFinishWidth = finishWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // While the view still measures 0 this branch retries on each frame. Equal widths count as
        // collapsing, which holds the width at the finish value.
        if (originWidth <= 0) {
            originWidth = mView.getWidth();
            if (originWidth < mFinishWidth) {
                isCollapsing = false;
            }
        } else {
            if (isCollapsing) {
                // Example: going from 300 to 100 at time 0.5 gives 100 + 200 × 0.5 = 200.
                layoutParams().width = (int) (mFinishWidth + (originWidth - mFinishWidth) * (1 - interpolatedTime));
            } else {
                layoutParams().width = (int) (originWidth + (mFinishWidth - originWidth) * interpolatedTime);
            }
        }
        mView.requestLayout();
    }

    protected void applyWidth(int width) { }
}
