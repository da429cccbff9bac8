/*
 * Holds two icons and two backgrounds indexed by state and draws them from a float position that
 * setState either sets at once or animates with a ValueAnimator toward 0 or 1. Each animation
 * frame stores the new position and invalidates. draw picks the background by which half position
 * is in and offsets both icons by it, so the icons slide past each other inside clipped bounds.
 */
package com.cybetor.obvitro.drawables;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A two-state button image (like / liked, follow / following): state 0 shows the first icon on
 * the first background, state 1 the second icon on the second background. Changing state with
 * animation slides the new icon in over the old one, sideways or, with setVertical, upwards.
 * Any of the four drawables may be null.
 */
public class SlidingDrawable extends Drawable implements ValueAnimator.AnimatorUpdateListener {

    private static final long DURATION = 250;

    private final Drawable[] icons;
    private final Drawable[] backgrounds;
    private boolean vertical;
    /**
     * The last state asked for; draw uses only position, which lags behind this while sliding.
     */
    private int state;
    /** 0 shows state 0, 1 shows state 1; in between while sliding */
    private float position;
    private ValueAnimator animator;

    public SlidingDrawable(Drawable icon0, Drawable icon1, Drawable background0, Drawable background1) {
        icons = new Drawable[]{icon0, icon1};
        backgrounds = new Drawable[]{background0, background1};
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        invalidateSelf();
    }

    /**
     * The running animator is cancelled so only one writes position, and the new one starts from
     * the current position: reversing at 0.4 slides from 0.4 back to 0, still over the full 250
     * ms.
     */
    public void setState(int state, boolean animate) {
        if (animator != null) animator.cancel();
        this.state = state;
        if (animate) {
            animator = ValueAnimator.ofFloat(position, state);
            animator.setDuration(DURATION);
            animator.addUpdateListener(this);
            animator.start();
        } else {
            animator = null;
            position = state;
            invalidateSelf();
        }
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        position = (float) animation.getAnimatedValue();
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // Starts at -1, the no-intrinsic-size value, so with both icons null the result is -1;
        // backgrounds do not count.
        int w = -1;
        for (Drawable d : icons) if (d != null) w = Math.max(w, d.getIntrinsicWidth());
        return w;
    }

    @Override
    public int getIntrinsicHeight() {
        int h = -1;
        for (Drawable d : icons) if (d != null) h = Math.max(h, d.getIntrinsicHeight());
        return h;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The background switches at the halfway point: position 0.3 draws background 0, and 0.5
        // draws background 1.
        Drawable background = backgrounds[position < 0.5f ? 0 : 1];
        if (background != null) {
            background.setBounds(bounds);
            background.draw(canvas);
        }
        canvas.save();
        canvas.clipRect(bounds);
        // the icon of state 0 moves out as the one of state 1 moves in
        for (int i = 0; i < 2; i++) {
            Drawable icon = icons[i];
            if (icon == null) continue;
            // Offsets are in bounds widths or heights: at position 0 icon 0 is centered and icon 1
            // is one full width right or down, clipped away; at 0.5 with width 100, icon 0 sits at
            // dx -50 and icon 1 at +50.
            float offset = i == 0 ? -position : 1 - position;
            int dx = vertical ? 0 : (int) (offset * bounds.width());
            int dy = vertical ? (int) (offset * bounds.height()) : 0;
            // An icon without an intrinsic size is stretched to the bounds.
            int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : bounds.width();
            int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : bounds.height();
            int left = bounds.centerX() - w / 2 + dx;
            int top = bounds.centerY() - h / 2 + dy;
            icon.setBounds(left, top, left + w, top + h);
            icon.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable d : icons) if (d != null) d.setAlpha(alpha);
        for (Drawable d : backgrounds) if (d != null) d.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable d : icons) if (d != null) d.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
