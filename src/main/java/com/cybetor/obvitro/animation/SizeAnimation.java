/*
 * Animates a view's layout height between zero and a target height, either growing it open
 * (EXPAND) or shrinking it shut (COLLAPSE). The constructor sets the starting height and makes the
 * view visible. Each frame then writes a height into the layout params and requests a layout. The
 * final frame leaves an expanded view at WRAP_CONTENT and hides a collapsed one.
 */
package com.cybetor.obvitro.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SizeAnimation extends Animation {

    public static final int EXPAND = 0, COLLAPSE = 1;

    private View mView;
    private int mEndHeight, mType;

    /**
     * Fallback params used only while the view has none, so height writes never land on null;
     * writes to them change nothing on screen.
     */
    private ViewGroup.LayoutParams dummy;
    private ViewGroup.LayoutParams layoutParams() {
        ViewGroup.LayoutParams result = null;
        if (mView != null) {
            result = mView.getLayoutParams();
        }
        if (result == null) {
            if (dummy == null) {
                dummy = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            result = dummy;
        }
        return result;
    }

    public SizeAnimation(View v, int duration, int type) {
        // The target is the view's height at construction time, so it is 0 if the view has not
        // been laid out yet.
        this(v, duration, type, v.getHeight());
    }

    public SizeAnimation(View v, int duration, int type, int finishHeight) {
        setDuration(duration);
        mView = v;
        mEndHeight = finishHeight;
        mType = type;
        if (mType == EXPAND) layoutParams().height = 0;
        else layoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Example with mEndHeight 200 at time 0.25: EXPAND sets 50 and COLLAPSE sets 150.
        if (interpolatedTime < 1f) {
            if (mType == EXPAND) {
                applyHeight(layoutParams().height = (int) (mEndHeight * interpolatedTime));
            }
            else {
                applyHeight(layoutParams().height = (int) (mEndHeight * (1 - interpolatedTime)));
            }
            mView.requestLayout();
        } else {
            if (mType == EXPAND) {
                applyHeight(layoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT);
                mView.requestLayout();
            }
            else {
                mView.setVisibility(View.GONE);
            }
        }
    }

    protected void applyHeight(int height) { }
}
