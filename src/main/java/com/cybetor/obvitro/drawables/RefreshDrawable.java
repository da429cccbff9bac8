package com.cybetor.obvitro.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The refresh icon; while its level is below 0 (a refresh is running) it turns, one turn a second.
 */
public class RefreshDrawable extends Drawable {

    private final Drawable icon;

    public RefreshDrawable(Drawable icon) {
        this.icon = icon;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        icon.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        if (getLevel() >= 0) {
            icon.draw(canvas);
            return;
        }
        Rect b = getBounds();
        canvas.save();
        canvas.rotate(SystemClock.uptimeMillis() % 1000 * 0.36f, b.exactCenterX(), b.exactCenterY());
        icon.draw(canvas);
        canvas.restore();
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
