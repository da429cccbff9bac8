package com.cybetor.obvitro.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.cybetor.obvitro.utils.Tools;

/**
 * A grey circle that stands in for an avatar while it loads. Its shade comes from the image's url,
 * so the same avatar always gets the same placeholder and neighbours differ.
 */
public class CirclePlaceholder extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size = -1;

    public CirclePlaceholder() {
        paint.setColor(Color.GRAY);
    }

    /**
     * Grey, more or less opaque after the string.
     */
    public CirclePlaceholder setAlpha(String key) {
        paint.setColor(Color.GRAY);
        paint.setAlpha(Tools.stringToAlpha(key));
        invalidateSelf();
        return this;
    }

    /**
     * An opaque grey, lighter or darker after the string.
     */
    public CirclePlaceholder setColor(String key) {
        int shade = Tools.stringToAlpha(key);
        paint.setColor(Color.rgb(shade, shade, shade));
        invalidateSelf();
        return this;
    }

    /** the side the circle asks for, in pixels (-1: none, it fills its bounds) */
    public void setIntristicSize(int size) {
        this.size = size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = Math.min(getBounds().width(), getBounds().height()) / 2f;
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
