/*
 * Draws a bitmap into its bounds by moving the edges of the source and destination rectangles by
 * the size difference instead of scaling to fill, and reports the bitmap's own size as its
 * intrinsic size.
 */
package com.cybetor.obvitro.drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FixedBitmapDrawable extends Drawable {

	private Bitmap bitmap;

	public FixedBitmapDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void draw(final Canvas canvas) {
		final Rect origR = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final Rect destR = new Rect(getBounds());
		
		if (destR.height() != origR.height()) {
			// A taller area moves the top edge down by the difference so the bitmap keeps its own
			// height: bounds 0..300 with a 200-pixel bitmap give rows 100..300.
			destR.top = Math.abs(destR.height() - origR.height());
		}
		
		if (destR.width() != origR.width()) {
			final int val = Math.abs(destR.width() - origR.width());
			if (destR.width() > origR.width()) {
			destR.left = val;
				destR.right -= val;
			} else {
				origR.left = val;
				origR.right = destR.right - val;
			}
		}
		
		canvas.drawBitmap(bitmap, origR, destR, null);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
