/*
 * A pull-to-refresh layout that can flash one drawable over its content. popDrawable records the
 * drawable, its center point and an end time. dispatchDraw draws it above the children and keeps
 * invalidating until TRANSLATE_DURATION ms have passed.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class HeartPullToRefresh extends PullToRefreshLayout {

    private long endTime;
    private Drawable d;
    private int xOff;
    private int yOff;

    private static final long TRANSLATE_DURATION = 600;

    public HeartPullToRefresh(Context context) {
        super(context);
    }

    public HeartPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartPullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Calls made while an animation is running are ignored, so a new pop never cuts one short.
     */
    public void popDrawable(Drawable d, int x, int y) {
        if ( endTime <= System.currentTimeMillis() ) {
            this.d = d;
            this.xOff = x;
            this.yOff = y;
            this.endTime = System.currentTimeMillis() + TRANSLATE_DURATION;

            // force a redraw
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        long now = System.currentTimeMillis();
        if ( endTime >= now ) {
            // progress runs from 0 to 1 over the animation; with 500 ms left it is 1 - 500/600 ≈
            // 0.17.
            float progress  = 1-(((float)(endTime-now))/(float)TRANSLATE_DURATION);

            progress = (progress>1f?1f:(progress<0f?0f:progress));

            float scaleRatio;
            float alphaRatio;

            // The first third fades in and grows from 0.8 to 1.0; for example, 0.17 becomes 0.5,
            // giving alpha 0.5 and scale 0.9. The middle third holds full size and opacity, and
            // the last third grows to 1.2 while fading out.
            if ( progress < 0.33f ) {
                progress 	/= 0.33f;
                alphaRatio 	= 1f 					* progress;
                scaleRatio 	= 0.8f + 0.2f 			* progress;
            } else if ( progress < 0.66f ) {
                scaleRatio 	= 1f;
                alphaRatio 	= scaleRatio;
            } else if ( progress < 1f ) {
                progress 	= (progress - 0.66f)/0.33f;
                scaleRatio 	= 1f 	+ 0.2f 	* progress;
                alphaRatio 	= 1f 			- 1f * progress;
            } else {
                scaleRatio = 1.2f;
                alphaRatio = 0f;
            }

            centerBounds(d, scaleRatio, alphaRatio);
            d.draw(canvas);

            // Requesting another frame keeps the animation going until endTime passes.
            invalidate();
        }
    }

    /**
     * Centers the drawable on (xOff, yOff) at its scaled intrinsic size. A 40px drawable at scale
     * 1.2 becomes 48px and spans xOff-24 to xOff+24. Alpha is clamped to 0..255.
     */
    private void centerBounds(Drawable d, float scale, float alpha) {
        if ( d != null ) {
            int h = (int) (d.getIntrinsicHeight() * scale);
            int w = (int) (d.getIntrinsicWidth() * scale);
            int a = (int) (255f*alpha);

            a = (a<0?a=0:(a>255?a=255:a));
            d.setAlpha(a);
            d.setBounds(xOff - w/2, yOff - h/2, xOff + w/2, yOff + h/2);
        }
    }
}
