/*
 * Draws the view's bitmap itself rather than through ImageView's scale types, scaling it into a
 * box sized from the largest width and height onMeasure has been offered. CENTER_CROP fills the
 * box and crops the overflow, and BEST_FIT fits the whole bitmap inside the box. onDraw first
 * unwraps a Picasso drawable by reflection to reach its bitmap. It falls back to ImageView's own
 * drawing when there is no bitmap drawable or no measured size yet. Both modes compare the
 * height-to-width ratios of box and bitmap, scale the bitmap so one side matches the box, and
 * translate the canvas to center the other side.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class FixedPositionImageView extends ImageView {

	public static final int CENTER_CROP = 1;
	public static final int BEST_FIT = 2;

	/**
	 * Largest height and width from any measure spec so far. They only grow, so a smaller later
	 * measure never shrinks the drawing box, and zero means unmeasured.
	 */
	float maxH = 0;
	float maxW = 0;

	protected int mode = CENTER_CROP;

	Paint paint;

	public FixedPositionImageView(Context context) {
		super(context);
		init();
	}

	public FixedPositionImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FixedPositionImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * With a usable bitmap, onDraw draws nothing for any value other than CENTER_CROP or BEST_FIT.
	 * No redraw is requested here, so the new mode shows on the next draw.
	 */
	public void setFixedImageMode(int value) {
		mode = value;
	}

	public void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		maxH = Math.max(MeasureSpec.getSize(heightMeasureSpec), maxH);
		maxW = Math.max(MeasureSpec.getSize(widthMeasureSpec), maxW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable != null &&
			"com.squareup.picasso.PicassoDrawable".equals(drawable.getClass().getCanonicalName())) {
			// Unwrap Picasso's drawable to get at the underlying bitmap drawable
			try {
				// If the field lookup or the cast fails, the error is dropped and the original
				// drawable goes through the checks below.
				Field field = drawable.getClass().getDeclaredField("image");
				field.setAccessible(true);
				drawable = (BitmapDrawable) field.get(drawable);
			} catch (Throwable e) {
			}
		}

		if (drawable == null ||
			!(drawable instanceof BitmapDrawable) ||
			maxH <= 0 ||
			maxW <= 0) {

			super.onDraw(canvas);
		} else {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bmp = bitmapDrawable.getBitmap();
			// A zero width or height would make the ratio zero or infinite, so nothing is drawn.
			if (bmp == null || bmp.getHeight() == 0 || bmp.getWidth() == 0) {
				return;
			}

			switch (mode) {
				case CENTER_CROP:
					drawCenterCrop(canvas, bitmapDrawable, bmp);
					break;

				case BEST_FIT:
					drawBestFit(canvas, bitmapDrawable, bmp);
					break;
			}
		}
	}

	private void drawCenterCrop(Canvas canvas, BitmapDrawable bitmapDrawable, Bitmap bmp) {
		float viewRatio = maxH / maxW;
		float bmpRatio = bmp.getHeight() / (float) bmp.getWidth();
		Rect bmpRect;

		int transX = 0;
		int transY = 0;
		Rect srcRect = bitmapDrawable.getBounds();

		// Example: a 400x300 box (ratio 0.75) and a 200x100 bitmap (ratio 0.5). The bitmap is
		// relatively wider, so it is scaled to 600x300 and shifted left by (600-400)/2 = 100,
		// cropping 100 px from each side.
		if (bmpRatio < viewRatio) {
			bmpRect = new Rect(0, 0, (int) (maxH / bmpRatio), (int) maxH);
			transX = -(int) (bmpRect.right - maxW) / 2;
		} else {
			bmpRect = new Rect(0, 0, (int) maxW, (int) (maxW * bmpRatio));
			transY = -(int) (bmpRect.bottom - maxH) / 2;
		}

		canvas.translate(transX, transY);
		canvas.drawBitmap(bmp, srcRect, bmpRect, paint);
	}

	private void drawBestFit(Canvas canvas, BitmapDrawable bitmapDrawable, Bitmap bmp) {
		float viewRatio = maxH / maxW;
		float bmpRatio = bmp.getHeight() / (float) bmp.getWidth();
		Rect bmpRect;

		int transX = 0;
		int transY = 0;
		Rect srcRect = bitmapDrawable.getBounds();

		// Example with the same 400x300 box and 200x100 bitmap: it is scaled to 400x200 and moved
		// down (300-200)/2 = 50, leaving 50 px empty above and below.
		if (bmpRatio < viewRatio) {
			bmpRect = new Rect(0, 0, (int) (maxW), (int) (maxW * bmpRatio));
			transY = (int) (maxH - bmpRect.bottom) / 2;
		} else {
			bmpRect = new Rect(0, 0, (int) (maxH / bmpRatio), (int) maxH);
			transX = (int) (maxW - bmpRect.right) / 2;
		}

		canvas.translate(transX, transY);
		canvas.drawBitmap(bmp, srcRect, bmpRect, paint);
	}
}
