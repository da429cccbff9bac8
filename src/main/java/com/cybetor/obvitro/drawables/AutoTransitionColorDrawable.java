/*
 * Fills its whole canvas clip with one color. Whenever setColor gets a different color, it
 * animates the red, green and blue channels linearly over 1500 ms, from the color shown at that
 * moment to the new one. The drawable is its own listener on one lazily created ValueAnimator, so
 * each animation frame recomputes the channel fields and invalidates. Alpha is kept apart from the
 * color: setColor compares and animates only RGB, and the alpha set through setAlpha is left as it
 * is.
 */
package com.cybetor.obvitro.drawables;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class AutoTransitionColorDrawable extends Drawable implements ValueAnimator.AnimatorUpdateListener {

	private static final int TRANSITION_DURATION = 1500;

	/**
	 * Target color with the alpha byte forced to 0xFF, so colors that differ only in alpha compare
	 * equal in setColor.
	 */
	private int newColor;
	private int oldColor;
	private int alpha;
	private int red;
	private int green;
	private int blue;
	private ValueAnimator colorAnimation;

	public AutoTransitionColorDrawable(final int color) {
		this.newColor = colorWithoutAlpha(color);
		this.alpha = Color.alpha(color);
		this.red = Color.red(color);
		this.green = Color.green(color);
		this.blue = Color.blue(color);
	}

	public void setColor(final int color) {
		if (newColor != colorWithoutAlpha(color)) {
			// Taking the RGB shown now, not the previous target, means a change during a running
			// transition continues from the mid-way color without a jump.
			this.oldColor = getColor();
			newColor = colorWithoutAlpha(color);
			startAnimation();
		}
	}

	@Override
	public void draw(final Canvas canvas) {
		canvas.drawARGB(alpha, red, green, blue);
	}

	@Override
	public void setAlpha(final int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public int getAlpha() {
		return alpha;
	}

	public int getColor() {
		return Color.rgb(red, green, blue);
	}

	@Override
	public void setColorFilter(final ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	private int colorWithoutAlpha(final int color) {
		return color | 0xFF000000;
	}

	private void startAnimation() {
		// The animator is built once and reused for every later color change; each update reads
		// oldColor and newColor as they stand at that moment.
		if (colorAnimation == null) {
			colorAnimation = ValueAnimator.ofFloat(0f, 1f);
			colorAnimation.setDuration(TRANSITION_DURATION);
			colorAnimation.addUpdateListener(this);
		}
		colorAnimation.start();
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator animation) {
		final float offset = (Float) animation.getAnimatedValue();
		red = getMidValue(Color.red(newColor), Color.red(oldColor), offset);
		green = getMidValue(Color.green(newColor), Color.green(oldColor), offset);
		blue = getMidValue(Color.blue(newColor), Color.blue(oldColor), offset);
		invalidateSelf();
	}

	/**
	 * Linear interpolation truncated toward zero: old 10, new 20 and offset 0.33 give 10 + 3.3 =
	 * 13.3, which becomes 13.
	 */
	private static int getMidValue(float newColor, float oldColor, float offset) {
		return (int) (oldColor + (newColor - oldColor) * offset);
	}
}
