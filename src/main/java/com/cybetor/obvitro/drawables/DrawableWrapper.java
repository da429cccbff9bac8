/*
 * A Drawable that passes drawing, size, alpha, colour filter and opacity on to the drawable it
 * wraps, and registers itself as that drawable's callback. Invalidation and scheduling requests
 * from the wrapped drawable are forwarded as the wrapper's own. That way redraws and animations of
 * the inner drawable reach whatever holds the wrapper.
 */
package com.cybetor.obvitro.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws another drawable; subclasses change the bounds it gets in onBoundsChange.
 */
public class DrawableWrapper extends Drawable implements Drawable.Callback {

    protected final Drawable wrapped;

    public DrawableWrapper(Drawable wrapped) {
        this.wrapped = wrapped;
        // Becoming the callback replaces any callback the wrapped drawable had before.
        wrapped.setCallback(this);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // By default the wrapped drawable gets exactly the wrapper's bounds.
        wrapped.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrapped.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // who is ignored because there is only one wrapped drawable to forward for.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
