/*
 * Paints two extra drawables over the image after ImageView draws: an optional backdrop overlay
 * and a pressed-state feedback drawable, which is round or rectangular depending on the isCircle
 * flag. Both are registered as callbacks of this view and sized to it, and they receive its
 * drawable state and touch hotspot so they follow presses. Taps can be routed through a gesture
 * detector to a double-tap listener, with double taps passed on only when the app has an account.
 * The view can also force a square measure based on the width and record where the last touch
 * ended.
 */
package com.cybetor.obvitro.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Debounce;

public class PressStateImageView extends ImageView {

	/**
	 * Debounce key marked on each double tap and checked in dispatchDraw to hold back the feedback
	 * below Lollipop.
	 */
	private static final String DEBOUNCE = "double_tap_press_state";

	private boolean isCircle = false;
	private boolean noFeedback = false;
	private Drawable touchFeedbackDrawable;

	/**
	 * This constructor skips init, so no XML attributes apply and the flags keep their defaults;
	 * the feedback drawable is still created on attach.
	 */
	public PressStateImageView(Context context) {
		super(context);
	}

	public PressStateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PressStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private Drawable overlay = null;

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PressStateImageView, 0, 0);

		isCircle = typedArray.getBoolean(R.styleable.PressStateImageView_isCircle, false);
		// The noFeedback attribute is honoured only below Lollipop. On Lollipop and later,
		// feedback always starts enabled from XML.
		noFeedback = !IS_LOLLIPOP() && typedArray.getBoolean(R.styleable.PressStateImageView_noFeedback, false);

		int resourceId = typedArray.getResourceId(R.styleable.PressStateImageView_backdropOverlay, -1);
		// -1 is the default for an absent attribute, so only a resource that is set installs an
		// overlay.
		if (resourceId > 0) {
			setBackdropOverlay(resourceId);
		}

		typedArray.recycle();
	}

	public void setBackdropOverlay(@ColorRes @DrawableRes final int resId) {
		setBackdropOverlay(getResources().getDrawable(resId));
	}

	public void setBackdropOverlay(Drawable drawable) {
		overlay = drawable;
		if (overlay != null) {
			// Before layout these bounds are zero, and onSizeChanged later sets them to the view
			// size. The callback, together with verifyDrawable, lets the overlay invalidate this
			// view when it changes.
			overlay.setBounds(0, 0, getRight(), getBottom());
			overlay.setCallback(this);
		}
		invalidate();
	}

	private static boolean IS_LOLLIPOP() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Accepting both extra drawables lets their invalidate and scheduling calls through this
		// view take effect.
		return super.verifyDrawable(who) || who == touchFeedbackDrawable || who == overlay;
	}

	public void setCircle(boolean isCircle) {
		this.isCircle = isCircle;
		refreshTouchDrawable();
	}

	public void setFeedbackEnabled(boolean enabled) {
		if (enabled) {
			noFeedback = false;
			refreshTouchDrawable();
		} else {
			noFeedback = true;
			touchFeedbackDrawable = null;
		}
	}

	private void refreshTouchDrawable() {
		if (noFeedback) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// The replaced drawable's callback is cleared so it can no longer invalidate this view.
		if (touchFeedbackDrawable != null) {
			touchFeedbackDrawable.setCallback(null);
		}
		if (isCircle) {
			touchFeedbackDrawable = getResources().getDrawable(R.drawable.xml_pressed_state_circle);
		} else {
			touchFeedbackDrawable = getResources().getDrawable(R.drawable.xml_pressed_state);
		}
		touchFeedbackDrawable.setCallback(this);

		// Only set bounds if we know current dimensions
		if (width > 0 && height > 0) {
			touchFeedbackDrawable.setBounds(0, 0, width, height);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Every attach builds a fresh feedback drawable unless noFeedback is set.
		refreshTouchDrawable();
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (touchFeedbackDrawable != null) {
			touchFeedbackDrawable.setBounds(0, 0, width, height);
		}
		if (overlay != null) {
			overlay.setBounds(0, 0, width, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The order is image content, then overlay, then feedback, so feedback sits on top of
		// both.
		super.dispatchDraw(canvas);
		if (overlay != null) {
			overlay.draw(canvas);
		}
		if (touchFeedbackDrawable != null) {
			// Below Lollipop, the feedback is drawn only while Debounce.peek returns false for the
			// key marked in onDoubleTap, so it stays hidden right after a double tap. Lollipop and
			// later always draw it.
			if (!Debounce.peek(DEBOUNCE) || IS_LOLLIPOP()) {
				touchFeedbackDrawable.draw(canvas);
			}
		}
	}

	@Override
	protected void drawableStateChanged() {
		if (touchFeedbackDrawable != null) {
			// setState returns true only when the new state changes the drawable's look, so the
			// view redraws only then.
			if (touchFeedbackDrawable.setState(getDrawableState())) {
				invalidate();
			}
		}
		super.drawableStateChanged();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void drawableHotspotChanged(float x, float y) {
		super.drawableHotspotChanged(x, y);
		if (touchFeedbackDrawable != null) {
			// Passing the hotspot lets hotspot-aware drawables center their effect at the touch
			// point.
			touchFeedbackDrawable.setHotspot(x, y);
		}
		if (overlay != null) {
			overlay.setHotspot(x, y);
		}
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		if (detector == null) {
			detector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener());
		}
		this.listener = listener;
		detector.setOnDoubleTapListener(doubleTapListener);
		// Removes any click listener, so taps reach the caller through onSingleTapConfirmed and
		// don't also fire a click.
		setOnClickListener(null);
	}

	private GestureDetectorCompat detector;
	private GestureDetector.OnDoubleTapListener listener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector != null) { detector.onTouchEvent(event); }
		return super.onTouchEvent(event);
	}

	private GestureDetector.OnDoubleTapListener doubleTapListener =
			new GestureDetector.OnDoubleTapListener() {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			boolean consumed = false;
			if (listener != null) {
				consumed = listener.onSingleTapConfirmed(e);
			}

			return consumed;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			boolean consumed = false;

			// Marks the key that dispatchDraw checks below Lollipop.
			Debounce.d(DEBOUNCE, 333);

			if (PressStateImageView.IS_LOLLIPOP() && touchFeedbackDrawable != null) {
				// On Lollipop and later, an empty state array returns the feedback to its
				// unpressed look at once.
				touchFeedbackDrawable.setState(new int[] {});
			}
			// Double taps reach the listener only when App.the().hasAccount() is true, while
			// single taps are forwarded regardless.
			if (App.the().hasAccount() && listener != null) {
				consumed = listener.onDoubleTap(e);
			}

			return consumed;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			boolean consumed = false;

			if (App.the().hasAccount() && listener != null) {
				consumed = listener.onDoubleTapEvent(e);
			}

			return consumed;
		}
	};

	private boolean staySquared;

	public void setStaySquared(boolean value) {
		staySquared = value;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sides are resolved from the width size. Example: an exact width of 300 with a
		// height of at most 500 gives 300x300, while an exact height of 200 gives 300x200, because
		// resolveSize keeps exact sizes and caps at at-most limits.
		if (staySquared) {
			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
			int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);

			int childWidthSize = MeasureSpec.getSize(childWidthMeasureSpec);

			//MUST CALL THIS
			setMeasuredDimension(
					resolveSize(childWidthSize, widthMeasureSpec),
					resolveSize(childWidthSize, heightMeasureSpec)
			);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	// Remembers where the last touch on the view ended
	boolean trackLastTouchPoint;
	/**
	 * View-local coordinates of the last ACTION_UP. It stays null until the first release after
	 * tracking is enabled and is reset to null when tracking is disabled.
	 */
	PointF lastTouchPoint;

	public void trackLastTouchPoint(boolean value) {
		// A view holds one touch listener, so enabling replaces any listener set elsewhere and
		// disabling clears it.
		if (trackLastTouchPoint != value) {
			trackLastTouchPoint = value;
			if (trackLastTouchPoint) {
				setOnTouchListener(lastTouchListener);
			} else {
				setOnTouchListener(null);
				lastTouchPoint = null;
			}
		}
	}

	public PointF getLastTouchPoint() {
		return this.lastTouchPoint;
	}

	View.OnTouchListener lastTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				lastTouchPoint = new PointF(motionEvent.getX(), motionEvent.getY());
			}
			// Returning false leaves the event unconsumed, so onTouchEvent, the detector and click
			// handling still receive it.
			return false;
		}
	};
}
