/*
 * Pull-to-refresh container that floats a header over its content and moves it vertically by
 * translationY, following a reference view inside the scrolling content. setStickyHeader must come
 * first: until the header, its tabs and the reference view are all set, every positioning method
 * returns without effect. Positions are clamped from below by one of two limits, chosen by the
 * sticky flag. The header's translation is saved with the instance state, and a restored value is
 * applied at the next layout.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybetor.obvitro.utils.Tools;

public class StickyViewFrameLayout extends HeartPullToRefresh {

    /**
     * Lowest translation in sticky mode, e.g. total 300, tabs 48, padding 56 gives -196, leaving
     * 104 px of header on screen.
     */
    private int minTop;
    /**
     * Lowest translation with sticky disabled: the whole header above the top edge.
     */
    private int disabledMinTop;
    private View stickyView;
    private View referenceView;
    private HeaderView headerView;
    private boolean isStickyEnable = true;

    /**
     * Offset restored from saved state, waiting for the next layout; NaN means nothing pending.
     */
    private float restore_val = Float.NaN;

    private static final String KEY_SS = "StickyViewFrameLayout.key.savedInstance";
    private static final String KEY_OFFSET = "StickyViewFrameLayout.key.offset";

    public StickyViewFrameLayout(Context context) {
        super(context);
    }

    public StickyViewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyViewFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier header, which is removed first so two are never attached.
     */
    public void setStickyHeader(HeaderView headerView, View referenceView) {

        if (this.headerView != null)
            removeView(this.headerView);

        this.headerView = headerView;
        this.stickyView = headerView.getTabs();
        this.referenceView = referenceView;
        this.minTop = -(headerView.getTotalHeight() - headerView.getTabsHeight() - headerView.getActionBarPadding());
        this.disabledMinTop = -headerView.getTotalHeight();

        if (itsOn()) {
            addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerView.getTotalHeight()));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Read before super.onLayout, so it shows whether this is the first layout, when height is
        // still 0.
        boolean needsRecalc = getHeight() == 0;
        super.onLayout(changed, left, top, right, bottom);

        if (!Float.isNaN(restore_val) || needsRecalc) {
            recalculatePosition(restore_val);
        }
        restore_val = Float.NaN;
    }

    public void postRecalculatePosition() {
        post(new Runnable() {
            @Override
            public void run() {
                recalculatePosition(Float.NaN);
            }
        });
    }

    public void recalculatePosition(float currentOffset) {

        // A zero offset means no movement; NaN passes on and means "position from the reference
        // view only".
        if (!itsOn() || currentOffset == 0)
            return;

        float top;
        // Once the reference view is out of the layout, the header moves up by the offset's size
        // from where it is, e.g. -50 and offset 30 give -80, before clamping.
        if (!Tools.isViewInsideLayout(referenceView)) {

            if (Float.isNaN(currentOffset)) {
                return;
            }

            top = headerView.getTranslationY() - Math.abs(currentOffset);
        }
        else {

            // getTop is relative to the parent, so inside the full-width wrapper the wrapper's top
            // is the real position.
            if (referenceView.getParent() instanceof HeaderGridView.FullWidthFixedViewLayout) {
                top = ((View) referenceView.getParent()).getTop();
            }
            else {
                top = referenceView.getTop();
            }
        }

        top = applyMinLimit(top);
        setHeaderViewTranslationY(top);
    }

    /**
     * The value is an absolute translation, clamped from below only.
     */
    public void offset(float value) {
        if (!itsOn() || value == 0)
            return;

        float top = value;
        top = applyMinLimit(top);
        setHeaderViewTranslationY(top);
    }

    /**
     * Not clamped; the header's own scroll is also driven, by the negated value.
     */
    public void setHeaderViewOffset(float value) {
        if (!itsOn())
            return;

        setHeaderViewTranslationY(value);
        headerView.forceScroll(-value);
    }

    public void setStickyEnable(boolean value) {
        isStickyEnable = value;
    }

    private float applyMinLimit(float top) {

        if (isStickyEnable) {
            if (top < minTop)
                top = minTop;
        }
        else {
            if (top < disabledMinTop)
                top = disabledMinTop;
        }
        return top;
    }

    public void show() {
        setHeaderViewOffset(0);
    }

    public void hide() {
        // Hides as far as the current mode's lower limit allows.
        setHeaderViewOffset(isStickyEnable ? minTop : disabledMinTop);
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SS, super.onSaveInstanceState());

        if (headerView != null) {
            bundle.putFloat(KEY_OFFSET, headerView.getTranslationY());
        }

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(KEY_SS));
            // Kept for onLayout, because the reference view has no position yet at restore time.
            restore_val = bundle.getFloat(KEY_OFFSET, Float.NaN);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private boolean itsOn() {
        return referenceView != null && headerView != null && stickyView != null;
    }

    private void setHeaderViewTranslationY(float top) {
        // Skips the call when the translation is unchanged.
        if (top != headerView.getTranslationY())
            headerView.setTranslationY(top);
    }
}
