/*
 * Acts once per view, after the parent has a size. The constructor registers as a global-layout
 * listener; the first call with a laid-out parent unregisters, sets the margins and reports the
 * size.
 */
package com.obvitro.filters.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Sizes a view to a fraction of its parent, centred by equal margins, once the parent is laid
 * out; then tells the listener the view's new size.
 */
public class PercentageMargin implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnLayoutListener {
        void onGlobalLayout(View view, int width, int height);
    }

    private final View view;
    private final float percentWidth;
    private final float percentHeight;
    private final OnLayoutListener listener;

    public PercentageMargin(View view, float percentWidth, float percentHeight, OnLayoutListener listener) {
        this.view = view;
        this.percentWidth = percentWidth;
        this.percentHeight = percentHeight;
        this.listener = listener;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        View parent = (View) view.getParent();
        // A parent with width 0 is not laid out yet, so the listener stays registered and tries
        // again on the next pass.
        if (parent.getWidth() == 0) return;
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        // A parent 1000 wide at 0.8 gives width 800 and margins of 100 each; only the margins are
        // set, so the view reaches that size when it fills its parent.
        int width = Math.round(parent.getWidth() * percentWidth);
        int height = Math.round(parent.getHeight() * percentHeight);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.leftMargin = lp.rightMargin = (parent.getWidth() - width) / 2;
        lp.topMargin = lp.bottomMargin = (parent.getHeight() - height) / 2;
        view.setLayoutParams(lp);
        if (listener != null) listener.onGlobalLayout(view, width, height);
    }
}
