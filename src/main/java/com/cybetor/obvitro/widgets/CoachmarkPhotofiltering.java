/*
 * Shows an onboarding overlay inside a given RelativeLayout that walks through two hint steps and
 * then fades away. The constructor inflates and centers the overlay and prepares one looping
 * ValueAnimator, whose updates, handled by onAnimationUpdate, push four arrows outward while
 * fading them. setCurrentMode drives the sequence. HORIZONTAL starts the arrow loop, VERTICAL
 * slides the first texts and switches to the second group, and OFF slides the second texts and
 * fades the whole overlay out. The one animator and the same views are shared by every step.
 */
package com.cybetor.obvitro.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.Tools;

public class CoachmarkPhotofiltering implements ValueAnimator.AnimatorUpdateListener {

	/**
	 * Starts as OFF; setCurrentMode and off() keep it equal to the last requested step.
	 */
	private int currentMode = OFF;

	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;
	public static final int OFF = 3;

	TextView coach_text_1_1;
	TextView coach_text_1_2;
	TextView coach_text_2_1;
	TextView coach_text_2_2;
	View arrow_left, arrow_right, arrow_up, arrow_down;
	RelativeLayout coachMark;
	ValueAnimator animator;

	public CoachmarkPhotofiltering(RelativeLayout root) {
		// Inflated with attachToRoot false so the RelativeLayout params exist, while the view
		// itself is added explicitly on the next line.
		coachMark = (RelativeLayout) LayoutInflater.from(root.getContext()).inflate(R.layout.coachmark_photofiltering, root, false);
		root.addView(coachMark);

		coach_text_1_1 = ((TextView) coachMark.findViewById(R.id.coachmark_text_1_1));
		coach_text_1_2 = ((TextView) coachMark.findViewById(R.id.coachmark_text_1_2));
		coach_text_2_1 = ((TextView) coachMark.findViewById(R.id.coachmark_text_2_1));
		coach_text_2_2 = ((TextView) coachMark.findViewById(R.id.coachmark_text_2_2));

		arrow_left = coachMark.findViewById(R.id.arrow_left);
		arrow_right = coachMark.findViewById(R.id.arrow_right);
		arrow_up = coachMark.findViewById(R.id.arrow_up);
		arrow_down = coachMark.findViewById(R.id.arrow_down);

		((RelativeLayout.LayoutParams) coachMark.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

		((RelativeLayout.LayoutParams) coachMark.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

		DeviceInfo di = new DeviceInfo(App.the().getResources());
		// On tablets the overlay gets a fixed width of Tools.dp2px(360) instead of the width from
		// its layout.
		if (di.isTablet()) ((RelativeLayout.LayoutParams) coachMark.getLayoutParams()).width = Tools.dp2px(360);

		// One 0-to-1 pass per second, repeating until the repeat count is lowered; nothing starts
		// it until a mode is set.
		animator = ValueAnimator.ofFloat(0, 1);
		animator.addUpdateListener(this);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(1000);

		// A click on this view skips the remaining steps and hides the overlay at once, without
		// the slide or fade.
		coachMark.findViewById(R.id.fuck_off_coachmark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				off(true);
			}
		});
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Example: at value 0.5 each arrow sits halfway along its Tools.dp2px(100) path, moved
		// away from its start in its own direction, at alpha 0.5.
		float value = (Float) animation.getAnimatedValue();
		arrow_left.setTranslationX(-value * Tools.dp2px(100));
		arrow_left.setAlpha(1 - value);

		arrow_right.setTranslationX(value * Tools.dp2px(100));
		arrow_right.setAlpha(1 - value);

		arrow_up.setTranslationY(-value * Tools.dp2px(100));
		arrow_up.setAlpha(1 - value);

		arrow_down.setTranslationY(value * Tools.dp2px(100));
		arrow_down.setAlpha(1 - value);
	}

	public int currentMode() {
		return currentMode;
	}

	public void setCurrentMode(int mode) {
		currentMode = mode;
		switch (mode) {
			case HORIZONTAL: {
				startHorizontal();
			} break;

			case VERTICAL: {
				startVertical();
			} break;

			case OFF: {
				off(false);
			} break;
		}
	}

	private void startHorizontal() {
		animator.start();
	}

	private void startVertical() {
		// Limits the running loop to one repeat while the text transition plays; the delayed task
		// below restores INFINITE and restarts it.
		animator.setRepeatCount(1);
		float moveVal = Tools.dp2px(100);

		coach_text_1_1.animate().translationYBy(moveVal).setDuration(400).start();

		coach_text_1_2.setVisibility(View.VISIBLE);
		// The second text starts one slide distance above its resting spot, so the 400 ms
		// animation lands it at translation 0 while the first text moves down out of the way.
		coach_text_1_2.setTranslationY(-moveVal);
		coach_text_1_2.animate().translationYBy(moveVal).setDuration(400).start();

		// After one second, well past the 400 ms slides, group 1 is hidden and group 2 is shown
		// with the arrow loop restarted.
		coachMark.postDelayed(new Runnable() {
			@Override
			public void run() {
				coachMark.findViewById(R.id.coachmark_group_1).setVisibility(View.GONE);
				coachMark.findViewById(R.id.coachmark_group_2).setVisibility(View.VISIBLE);
				animator.setRepeatCount(ValueAnimator.INFINITE);
				animator.start();
			}
		}, 1000);
	}

	/**
	 * immediate true hides the overlay at once. False plays the second group's text slide, waits a
	 * second, then fades over 300 ms before hiding the overlay and ending the animator.
	 */
	private void off(boolean immediate) {
		currentMode = OFF;
		animator.setRepeatCount(1);

		if (immediate) {
			coachMark.setVisibility(View.GONE);
		}
		else {
			float moveVal = Tools.dp2px(100);

			coach_text_2_1.animate().translationYBy(moveVal).setDuration(400).start();

			coach_text_2_2.setVisibility(View.VISIBLE);
			coach_text_2_2.setTranslationY(-moveVal);
			coach_text_2_2.animate().translationYBy(moveVal).setDuration(400).start();

			coachMark.postDelayed(new Runnable() {
				@Override
				public void run() {
						coachMark.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {}
							@Override
							public void onAnimationEnd(Animator animation) {
								coachMark.setVisibility(View.GONE);
								// Ending the animator here stops the arrow updates once the
								// overlay is no longer visible.
								animator.end();
							}
							@Override
							public void onAnimationCancel(Animator animation) {}
							@Override
							public void onAnimationRepeat(Animator animation) {}
						}).start();
				}
			}, 1000);
		}
	}
}
