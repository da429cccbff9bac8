/*
 * Shows a grey dot that jumps across the view while the whole view keeps fading in and out. Each
 * 500 ms fade-in chains to a 500 ms fade-out, and the fade-out's end invalidates and calls
 * initAnimation again, so the cycle never stops. draw moves the dot right by a third of the width
 * on every second draw and wraps it back to the left margin.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cybetor.obvitro.App;

public class ConnectServiceProgressView extends View {

	/** The paint to draw the moving dot */
	private Paint p;

	private int radius;

	private int drawCounter = 0;
	
	private int startX;
	
	private int offset;

	private App ac;

	public ConnectServiceProgressView(Context context, AttributeSet attr) {
		super(context, attr);
		ac = (App) context.getApplicationContext();
		p = new Paint();
		p.setColor(0xFF999999);
		
		offset = 0;
		// Left margin and dot radius are 10 and 3 units scaled by the app's screen density.
		startX = (int) (10 * ac.mScreenDensity);
		radius = (int) (3 * ac.mScreenDensity);
		
		initAnimation();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawCounter++;
		// Width is 0 until layout, so the step is taken on the first draw that sees a width of 3
		// or more. Example: width 300 and density 2 give positions 20, 120, 220, then 320 passes
		// 300 and resets to 20.
		if(offset == 0){
			offset =getWidth()/3;  
		}
			
		if (drawCounter % 2 == 0)
			startX += offset;
		
		if(startX > getWidth())
			startX = (int) (10 * ac.mScreenDensity);

		canvas.drawCircle(startX, getHeight() / 2, radius, p);
	}

	private void initAnimation() {
		Animation anim1 = new AlphaAnimation(0, 1);
		anim1.setDuration(500);

		final Animation anim0 = new AlphaAnimation(1, 0);
		anim0.setDuration(500);

		anim1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startAnimation(anim0);
			}
		});

		anim0.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				invalidate();
				initAnimation();
			}
		});

		startAnimation(anim1);
	}
}
