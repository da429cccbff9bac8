/*
 * Draws the image in a fixed box sized from the largest height and width onMeasure has been
 * offered, and handles the app's PicassoLoHiResDrawable as well as plain bitmaps. onDraw wraps all
 * its drawing in a canvas save/restore and picks one path. In BEST_FIT mode, a box scaled from the
 * drawable's intrinsic size is handed to the lo/hi drawable. Otherwise, a non-bitmap
 * PicassoLoHiResDrawable draws at its own bounds once the view is measured, and a bitmap drawable
 * is cropped to fill the box. Taps go through a gesture detector created by
 * setOnDoubleTapListener, which calls this view's OnDoubleTapListener methods, and these forward
 * to an OnTapListener.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cybetor.obvitro.drawables.PicassoLoHiResDrawable;

import java.lang.reflect.Field;

public class PressStateFixedPositionImageView extends ImageView
		implements GestureDetector.OnDoubleTapListener {

	public static final int CENTER_CROP = 1;
	public static final int BEST_FIT = 2;

	/**
	 * Largest measured height and width so far. They never shrink, and zero means no measure has
	 * happened yet.
	 */
	float maxH = 0;
	float maxW = 0;

	protected int mode = CENTER_CROP;

	Paint paint;

	public PressStateFixedPositionImageView(Context context) {
		super(context);
		init();
	}

	public PressStateFixedPositionImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PressStateFixedPositionImageView(Context context,
	                                        AttributeSet attrs,
	                                        int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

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
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Being clickable makes ImageView's onTouchEvent accept the touch down, so the rest of the
		// gesture keeps arriving and reaches the detector.
		setClickable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Paired with the restore at the end, so the translation done by the draw helpers doesn't
		// carry into later drawing on the same canvas.
		canvas.save();

		Drawable drawable = getDrawable();
		if (mode == BEST_FIT && drawable != null) {
			// Precondition: in BEST_FIT mode the drawable must be a PicassoLoHiResDrawable, or
			// this cast throws ClassCastException.
			drawBestFit(canvas, (PicassoLoHiResDrawable) getDrawable());
		} else if (drawable != null &&
		           "com.squareup.picasso.PicassoDrawable".equals(
				           drawable.getClass().getCanonicalName())) {
			// Unwrap Picasso's drawable to get at the underlying bitmap drawable
			try {
				Field field = drawable.getClass().getDeclaredField("image");
				field.setAccessible(true);
				drawable = (BitmapDrawable) field.get(drawable);
			} catch (Throwable e) {
			}
		} else if (drawable == null ||
		           !(drawable instanceof BitmapDrawable) ||
		           maxH <= 0 ||
		           maxW <= 0) {
			if (drawable == null || !(drawable instanceof PicassoLoHiResDrawable) || maxH <= 0 || maxW <= 0) {
				super.onDraw(canvas);
			} else {
				PicassoLoHiResDrawable loHiDrawable = (PicassoLoHiResDrawable)drawable;
				loHiDrawable.draw(canvas);
			}
		} else {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bmp = bitmapDrawable.getBitmap();
			if (bmp != null && bmp.getHeight() != 0 && bmp.getWidth() != 0) {
				// BEST_FIT is handled before this branch, so for a bitmap only CENTER_CROP draws
				// anything here.
				switch (mode) {
					case CENTER_CROP:
						drawCenterCrop(canvas, bitmapDrawable, bmp);
						break;
				}
			}
		}

		canvas.restore();
	}

	private void drawCenterCrop(Canvas canvas, BitmapDrawable bitmapDrawable, Bitmap bmp) {
		float viewRatio = maxH / maxW;
		float bmpRatio = bmp.getHeight() / (float) bmp.getWidth();
		Rect bmpRect;

		int transX = 0;
		int transY = 0;
		Rect srcRect = bitmapDrawable.getBounds();

		// Example: a 400x300 box and a 200x100 bitmap (ratios 0.75 and 0.5). The bitmap is scaled
		// to 600x300 and shifted left 100, so its middle 400 columns show.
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

	private void drawBestFit(Canvas canvas, PicassoLoHiResDrawable drawable) {
		float viewRatio = maxH / maxW;
		// The ratio comes from the drawable's intrinsic size, and the drawable then draws itself
		// into dest after the canvas is translated. Example: a 400x300 box and an 800x400 drawable
		// (ratio 0.5) give a 400x200 dest moved down 50.
		float bmpRatio = drawable.getIntrinsicHeight() /
		                 (float)drawable.getIntrinsicWidth();
		Rect dest;

		int transX = 0;
		int transY = 0;

		if (bmpRatio < viewRatio) {
			dest = new Rect(0, 0, (int) (maxW), (int) (maxW * bmpRatio));
			transY = (int) (maxH - dest.bottom) / 2;
		} else {
			dest = new Rect(0, 0, (int) (maxH / bmpRatio), (int) maxH);
			transX = (int) (maxW - dest.right) / 2;
		}

		canvas.translate(transX, transY);
		drawable.drawBestFit(canvas, dest);
	}

	/**
	 * The detector is created on the first call and reused, and each call replaces the listener.
	 * Until then, onTouchEvent passes touches straight to ImageView.
	 */
	public void setOnDoubleTapListener(final OnTapListener listener) {
		if (detector == null) {
			detector = new GestureDetectorCompat(
					getContext(),
					new GestureDetector.SimpleOnGestureListener());
		}
		this.listener = listener;
		detector.setOnDoubleTapListener(this);
	}

	public interface OnTapListener {

		public void onTap(PressStateFixedPositionImageView view);
		public void onDoubleTap(PressStateFixedPositionImageView view);
	}


	private GestureDetectorCompat detector;
	private OnTapListener listener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is ignored, so ImageView's own handling of press state and clicks
		// still decides the return value.
		if (detector != null) { detector.onTouchEvent(event); }
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// The detector calls this only after the double-tap timeout passes with no second tap, so
		// a double tap never also reports a single tap.
		boolean consumed = false;
		if (listener != null) {
			listener.onTap(this);
			consumed = true;
		}
		return consumed;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// The double tap is reported from onDoubleTapEvent instead, on the up of the second tap
		// only, so listener.onDoubleTap runs once per double tap.
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		boolean consumed = false;
		if (listener != null && e.getActionMasked() == MotionEvent.ACTION_UP) {
			listener.onDoubleTap(this);
			consumed = true;
		}
		return consumed;
	}
}
