/*
 * Draws a wrapped icon as is while its level is 0 or more, and rotated about its center while the
 * level is negative. Each rotated draw asks for the next frame, so the turning goes on until the
 * level rises.
 */
package com.cybetor.obvitro.drawables;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The refresh icon; while its level is below 0 (a refresh is running) it turns, one turn a second.
 */
public class RefreshDrawable extends DrawableWrapper {

    public RefreshDrawable(Drawable icon) {
        super(icon);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (getLevel() >= 0) {
            super.draw(canvas);
            return;
        }
        Rect b = getBounds();
        canvas.save();
        // Uptime modulo 1000 times 0.36 maps each second onto 0 to 359.64 degrees: 250 ms past the
        // second gives 90.
        canvas.rotate(SystemClock.uptimeMillis() % 1000 * 0.36f, b.exactCenterX(), b.exactCenterY());
        super.draw(canvas);
        canvas.restore();
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
