/*
 * Shifts an image sideways as a ViewPager scrolls, acting as the pager's page-change listener.
 * onPageScrolled turns the scroll offset into a fraction, and onDraw scales that fraction by the
 * view width and the strength.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ParallaxPagerImageView extends ImageView implements ViewPager.OnPageChangeListener {

	public ParallaxPagerImageView(Context context) {
		super(context);
	}

	public ParallaxPagerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ParallaxPagerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private float parallaxFx = 0, parallaxStrenght = .5f;
	/**
	 * A negative value means setPosition was never called, and onPageScrolled then throws outside
	 * edit mode.
	 */
	private int pos = -42;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
	}

	/**
	 * Set a view index
	 *
	 * @param position Position in the ViewPager
	 */
	public void setPosition(int position) {
		pos = position;
	}

	public void setParallaxStrenght(float strenght) {
		parallaxStrenght = strenght;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// A fraction of 0.5 with width 400 and strength 0.5 shifts the drawing 100 pixels; restore
		// keeps the shift off later drawing.
		canvas.translate(parallaxFx * getWidth() * parallaxStrenght, 0);
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(pos < 0 && !isInEditMode()) throw new RuntimeException("You must call setPosition(int) on ParallaxPagerImageView before start scrolling it");
		// Only this page or the one to its left matters: this page gives 0 to 1, and the left page
		// gives -1 to 0, so an offset of 0.25 yields -0.75.
		if(position == pos || position == pos -1) {
			if(position == pos) {
				parallaxFx = positionOffset;
			} else {
				parallaxFx = positionOffset - 1f;
			}
			invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}
}
