/*
 * Draws two drawables over the same bounds, outer rotated by an angle taken from the uptime clock
 * and inner by its negative, so they spin opposite ways at one turn per period. It keeps animating
 * by invalidating itself from draw while the level is non-zero, and alpha and color filter go to
 * both children.
 */
package com.cybetor.obvitro.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinner of two layers: the outer one turns clockwise and the inner one the other way, one turn
 * per period, while the level is not 0.
 */
public class RotateDrawableCompat extends Drawable {

    private final Drawable inner;
    private final Drawable outer;
    private float period = 1000f;

    public RotateDrawableCompat(Drawable inner, Drawable outer) {
        this.inner = inner;
        this.outer = outer;
    }

    public RotateDrawableCompat period(float millis) {
        period = millis;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Period 1000 and uptime 12250 give 250/1000 of a turn, 90 degrees; period 2000 gives 45.
        float angle = 360f * (SystemClock.uptimeMillis() % (long) period) / period;
        drawRotated(canvas, outer, angle, b);
        drawRotated(canvas, inner, -angle, b);
        // At level 0 no further frame is requested, so the last draw stays at the angle it
        // reached.
        if (getLevel() != 0) {
            invalidateSelf();
        }
    }

    private static void drawRotated(Canvas canvas, Drawable d, float angle, Rect b) {
        // restoreToCount undoes this layer's rotation before the next layer draws; setBounds runs
        // every time so the children follow this drawable's bounds.
        int save = canvas.save();
        canvas.rotate(angle, b.exactCenterX(), b.exactCenterY());
        d.setBounds(b);
        d.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return outer.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return outer.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        inner.setAlpha(alpha);
        outer.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        inner.setColorFilter(cf);
        outer.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
