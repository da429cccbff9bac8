package com.cybetor.obvitro.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws another drawable at its own size in the middle of its bounds (a loading or retry sign in
 * the middle of a photo's frame), over a background colour that is transparent unless set.
 */
public class CenteredDrawable extends Drawable {

    private final Drawable drawable;
    private final Paint background = new Paint();

    public CenteredDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * A colour filling the bounds behind the drawable (the photo's grey placeholder shade).
     */
    public CenteredDrawable setBackgroundColor(int color, int alpha) {
        background.setColor(color);
        background.setAlpha(alpha);
        invalidateSelf();
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w < 0 || h < 0) {
            drawable.setBounds(bounds);
        } else {
            drawable.setBounds(bounds.centerX() - w / 2, bounds.centerY() - h / 2,
                    bounds.centerX() - w / 2 + w, bounds.centerY() - h / 2 + h);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), background);
        drawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
