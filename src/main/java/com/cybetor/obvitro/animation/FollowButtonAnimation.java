/*
 * Animates a FollowButton between two states by chaining three timed steps into one AnimationSet:
 * the text colour fades, the button width changes, and the alpha of a shared Paint fades. follow
 * fades the text out, then resizes to the resized width, then fades the paint in. unfollow runs
 * the reverse order, ending at the origin width with the text fading back to white. Each call
 * builds a fresh set held in animationSet so that toggle can cancel whatever ran before. The text
 * and paint steps read their starting alpha when the set is built, not when their delay ends.
 */
package com.cybetor.obvitro.animation;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.widgets.FollowButton;

public class FollowButtonAnimation {

    /**
     * Base step length in milliseconds; every delay and duration below is a multiple of it.
     */
    private static final int ANIMATION_DURATION = 150;

    private int durationMs;

    private Paint paint;
    private int originWidth;
    private int resizedWidth;

    private FollowButton button;

    /**
     * Starts as an empty set so cancelRunningAnimations has something to cancel before the first
     * toggle.
     */
    private AnimationSet animationSet;

    public FollowButtonAnimation(FollowButton button, int originWidth, int resizedWidth, Paint paint) {
        this.durationMs = ANIMATION_DURATION;
        this.animationSet = new AnimationSet(false /* shareInterpolator */);
        this.button = button;
        this.originWidth = originWidth;
        this.resizedWidth = resizedWidth;
        this.paint = paint;
    }

    /**
     * Cancels any running animation and plays the follow or unfollow animation.
     *
     * @param isFollowing true to play the follow animation, false to play the unfollow animation
     */
    public void toggle(boolean isFollowing) {
        // Cancelling first stops the previous set from writing text colour or paint alpha while
        // the new one runs.
        cancelRunningAnimations();
        if (isFollowing) {
            follow();
        } else {
            unfollow();
        }
    }

    private void cancelRunningAnimations() {
        if (animationSet != null) {
            animationSet.cancel();
        }
    }

    public void follow() {
        // With 150 ms steps the timeline is: text fades over 0–224 ms, width changes over 150–300
        // ms, and paint fades in over 300–450 ms.
        animationSet = new AnimationSet(false /* shareInterpolator */);
        Animation fadeText = getTextColorAnimation(button, (int) (0.75f * durationMs), 0 /* delay */,
                Color.TRANSPARENT /* finishColor */);
        animationSet.addAnimation(fadeText);

        WidthAnimation resize = getResizeDrawableAnimation(durationMs, durationMs, resizedWidth);
        button.startAnimation(resize);
        animationSet.addAnimation(resize);

        Animation animation = getDrawableFadeAnimation(paint, durationMs, 2 * durationMs /* delay */,
                true /* isFollowAnimation */);
        animationSet.addAnimation(animation);

        button.startAnimation(animationSet);
    }

    public void unfollow() {
        // With 150 ms steps the timeline is: paint fades out over 0–150 ms, width returns over
        // 150–300 ms, and text fades in from 337 ms ((int) (2.25f * 150)) for 224 ms.
        animationSet = new AnimationSet(false /* shareInterpolator */);
        Animation fadeDrawable = getDrawableFadeAnimation(paint, durationMs, 0 /* delay */, false /* fadeIn */);
        animationSet.addAnimation(fadeDrawable);

        WidthAnimation resize = getResizeDrawableAnimation(durationMs, durationMs, originWidth);
        animationSet.addAnimation(resize);

        // Only whether finishColor is transparent matters; its RGB is ignored and the text keeps
        // its current RGB.
        Animation fadeText = getTextColorAnimation(button, (int) (0.75f * durationMs),
                (int) (2.25f * durationMs) /* delay */,
                button.getResources().getColor(R.color.white) /* finishColor */);
        animationSet.addAnimation(fadeText);

        button.startAnimation(animationSet);
    }

    private Animation getTextColorAnimation(final Button button, int duration, long delay, final int finishColor) {
        // Captured once when the animation is created, so a colour change during the start offset
        // is not seen. Color.TRANSPARENT is 0, so the comparisons below test for zero alpha.
        final int startColorAlpha = Color.alpha(button.getCurrentTextColor());
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // RGB is re-read on each frame and only the alpha is replaced.
                int currentColor = button.getCurrentTextColor();

                int red = Color.red(currentColor);
                int green = Color.green(currentColor);
                int blue = Color.blue(currentColor);
                int currentAlpha = Color.alpha(currentColor);
                int alpha = 0;
                if (startColorAlpha == Color.TRANSPARENT) {
                    if (finishColor == Color.TRANSPARENT) {
                        alpha = 0;
                    } else {
                        // From zero alpha the text rises linearly to 255, e.g. 255 * 0.5 = 127.5,
                        // which truncates to 127 at the halfway point.
                        alpha = (int) (255 * interpolatedTime);
                    }
                } else {
                    if (finishColor == Color.TRANSPARENT) {
                        // Current alpha will be decreased from startColorAlpha to 0
                        alpha = (int) (startColorAlpha * (1 - interpolatedTime));
                    } else { //Current alpha will be increased from startColorAlpha to 255
                        alpha = (int) (startColorAlpha + (255 - startColorAlpha) * interpolatedTime);
                    }
                }

                int newColor = Color.argb(alpha, red, green, blue);
                button.setTextColor(newColor);
            }
        };
        // Twice the given length, so (int) (0.75f * 150) = 112 yields a 224 ms fade.
        animation.setDuration(2 * duration);
        animation.setStartOffset(delay);
        animation.setFillEnabled(true);
        return animation;
    }

    private WidthAnimation getResizeDrawableAnimation(int duration, long delay, int newWidth) {
        WidthAnimation resize = new WidthAnimation(button, duration, newWidth);
        // Keeps the animation's final transformation applied after it ends.
        resize.setFillAfter(true);
        resize.setStartOffset(delay);
        resize.setInterpolator(new AccelerateDecelerateInterpolator());
        return resize;
    }

    private Animation getDrawableFadeAnimation(final Paint paint, int duration, long delay,
            final boolean isFollowAnimation) {
        // The paint alpha at build time decides the path. From 0, following fades in to 255 and
        // unfollowing stays at 0. Otherwise alpha moves linearly from this value to 255 or to 0,
        // e.g. a start of 100 while unfollowing gives 50 at t = 0.5.
        final int startColorAlpha = paint.getAlpha();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                if (startColorAlpha == 0) {
                    if (isFollowAnimation) {
                        paint.setAlpha((int) (interpolatedTime * 255));
                    } else {
                        paint.setAlpha(0);
                    }
                } else {
                    if (isFollowAnimation) {//Current alpha will be increased from startColorAlpha to 255
                        paint.setAlpha(startColorAlpha + (int) ((255 - startColorAlpha) * interpolatedTime));
                    } else {
                        // Current alpha will be decreased from startColorAlpha to 0
                        paint.setAlpha((int) (startColorAlpha * (1 - interpolatedTime)));
                    }
                }
                // The paint is drawn by the button, so the view must redraw for the new alpha to
                // show.
                button.invalidate();
            }
        };
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setStartOffset(delay);
        return animation;
    }

}
