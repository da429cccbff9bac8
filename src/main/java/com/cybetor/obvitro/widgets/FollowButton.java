/*
 * A button that switches between a follow and a following look: when following, its text fades,
 * its width shrinks to fit a checkmark bitmap, and the checkmark is drawn on its right side. The
 * checkmark shows or hides through the alpha of a shared Paint, which FollowButtonAnimation
 * changes when a click toggles the state. setFollowing sets the state without animation, in the
 * next pre-draw pass. The button also widens its touch area through a TouchDelegate on its parent.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.animation.FollowButtonAnimation;

public class FollowButton extends Button {

	private Bitmap checkBitmap; // ic_following_checkmark
	private Paint paint;
	private int width, height;
	private boolean isFollowing;
	/**
	 * Set in onMeasure: checkIconViewWidth is the collapsed width, with the bitmap and a margin on
	 * each side.
	 */
	private int checkIconViewWidth, checkIconWidth, checkHeight;
	private int checkMargin;
	
	/**
	 * Width of the button in its follow state, taken from the first pre-draw pass run by
	 * setFollowing; 0 until then.
	 */
	private int originWidth = 0;
	
	public FollowButton(Context context) {
		super(context);
		init();
	}

	public FollowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FollowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		checkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_following_checkmark);
		checkMargin = getResources().getDimensionPixelSize(R.dimen.margin_normal);
		paint = new Paint();
		// Alpha 0 hides the checkmark until the state is following.
		paint.setAlpha(0);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l){
		// Wraps the given listener so the toggle and its animation run before it on each click.
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAnimation();
				l.onClick(v);
			}
		});
	}
	
	public void setFollowing(boolean isFollowing) {
		this.isFollowing = isFollowing;
		// Deferred to the next pre-draw pass, when the button has been measured, so originWidth
		// can record the full width before any shrink. The listener removes itself after one run.
		getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (originWidth == 0)
							originWidth = width;
						if (isFollowing) {
							paint.setAlpha(255);
							setTextColor(getResources().getColor(
									R.color.white_transparent));
							// Collapses to the width of the checkmark and its margins.
							getLayoutParams().width = checkIconViewWidth;
						} else {
							paint.setAlpha(0);
							setTextColor(getResources().getColor(R.color.white));
							getLayoutParams().width = originWidth;
						}
						getViewTreeObserver().removeOnPreDrawListener(this);
						requestLayout();
						return true;
					}
				});
	}
	
	private void toggleAnimation() {
		isFollowing = !isFollowing;
		// Animates between the recorded full width and the collapsed width, using the same Paint
		// so the checkmark fades with it.
		FollowButtonAnimation animation = new FollowButtonAnimation(this, originWidth, checkIconViewWidth, paint);
		animation.toggle(isFollowing);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		checkIconWidth = checkBitmap.getWidth();
		checkHeight = checkBitmap.getHeight();
		// With a 48 px bitmap and a 16 px margin, the collapsed width is 80 px.
		checkIconViewWidth = checkMargin*2 + checkIconWidth;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    increaseTouchArea();
	}
	
	private void increaseTouchArea() {
		final Rect delegateArea = new Rect();
		getHitRect(delegateArea);
		// Vertically, the touch area grows to the parent's height, half the gap above and half
		// below; horizontally, it grows by margin_normal_big on each side.
		int verticalMargin = (((View)getParent()).getHeight() - delegateArea.height()) / 2;
		int horizontalMargin = getResources().getDimensionPixelOffset(R.dimen.margin_normal_big);
		delegateArea.inset(- horizontalMargin, - verticalMargin);
		if (View.class.isInstance(getParent())) {
			TouchDelegate touchDelegate = new TouchDelegate(delegateArea, this);
			((View) getParent()).setTouchDelegate(touchDelegate);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn right-aligned one margin from the edge and centered vertically; at alpha 0 it is
		// drawn but not visible.
		canvas.drawBitmap(checkBitmap, width - checkIconWidth - checkMargin, (height-checkHeight)/2, paint);
	}

}
