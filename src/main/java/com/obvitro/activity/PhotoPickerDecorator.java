/*
 * Hosts a photo picker screen that plays an entry animation from a touch point and a matching exit
 * animation before finishing. On a fresh launch the point and mission flag come from the intent
 * extras, and after recreation they come from the saved state. Entry waits for the first layout so
 * the root's height is known. Non-mission screens on Lollipop and later use a circular reveal,
 * while missions and older devices slide vertically. Back presses start the exit once, post a bus
 * event, and finish the activity when the exit animator ends.
 */
package com.obvitro.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.PhotoFiltering;
import com.squareup.otto.Bus;

public class PhotoPickerDecorator extends ActivityDeco {

    public static final String KEY_EXTRA_DATA = "PhotoPickerActivity.EXTRA_DATA";

    /**
     * Milliseconds for the vertical slide in and out.
     */
    public static final int TRANSLATION_DURATION = 333;
    public static final String KEY_X = "PhotoPickerActivity.KEY_X";
    public static final String KEY_Y = "PhotoPickerActivity.KEY_Y";
    public static final String KEY_IS_MISSION = "PhotoPickerActivity.KEY_IS_MISSION";
    /**
     * Milliseconds for the circular reveal and its reverse.
     */
    private static final int REVEAL_DURATION = 500;

    private FrameLayout rootLayout;
    /**
     * Stays null until an exit starts; backPressed uses it to ignore presses while the exit is
     * still running.
     */
    private Animator exitAnimator;
    private int startY;
    private int startX;
    private boolean isMission;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The window's content frame is animated as a whole, so the entire screen reveals or
        // slides.
        rootLayout = (FrameLayout) getDecorated().findViewById(android.R.id.content);
        rootLayout.setBackgroundColor(getDecorated().getResources().getColor(R.color.colorAccent));
        if (savedInstanceState == null) {
            //noinspection ConstantConditions
            Bundle extras = getDecorated().getIntent().getExtras();
            final int x = extras.getInt(KEY_X, 0);
            final int y = extras.getInt(KEY_Y, 0);
            startX = x;
            startY = y;
            isMission = extras.getBoolean(KEY_IS_MISSION, false);
            // Hidden until the entry animation starts so no frame shows the content before the
            // reveal.
            rootLayout.setVisibility(View.INVISIBLE);

            ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed at once so the entry animation runs on the first layout pass
                            // only, after which rootLayout.getHeight() is non-zero.
                            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            animateActivity(x, y, isMission);
                        }
                    });
        } else {
            startX = savedInstanceState.getInt(KEY_Y);
            startY = savedInstanceState.getInt(KEY_X);
            isMission = savedInstanceState.getBoolean(KEY_IS_MISSION, false);

            // set correct dimensions depending on orientation
            if (App.getDeviceInfo().isPortrait) {
                // y should be bigger than x
                if (startX > startY) {
                    // In portrait the restored pair is reordered so startX is not above startY;
                    // e.g. 900 and 400 become startX 400, startY 900. Landscape does the opposite.
                    int tmp = startX;
                    startX = startY;
                    startY = tmp;
                }
            } else {
                // y should be smaller than x
                if (startX < startY) {
                    int tmp = startX;
                    startX = startY;
                    startY = tmp;
                }
            }
        }
    }

    private void animateActivity(final int x, final int y, boolean isMission) {
        // Circular reveal needs API 21, so older devices and mission screens take the slide path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isMission) {
            circularRevealActivity(x, y);
        } else {
            slideFromBottomActivity();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularRevealActivity(int x, int y) {
        // The radius is 1.5 times the root height so the circle covers the screen from any start
        // point; a 1000 px tall root gives 1500.
        float finalRadius = 1.5F * rootLayout.getHeight();
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootLayout, x, y, 0, finalRadius);
        circularReveal.setDuration(REVEAL_DURATION);
        circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
        rootLayout.setVisibility(View.VISIBLE);
        circularReveal.start();
    }

    private void slideFromBottomActivity() {
        // Starts one full screen height below its place and slides up to 0.
        rootLayout.setTranslationY(App.getDeviceInfo().heightPixels);
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(TRANSLATION_DURATION)
                .start();
    }

    private void exitActivity() {

        // Bus subscribers are notified before the exit animation begins.
        getBus().post(new OnTap.PhotoPopup(Integer.MIN_VALUE));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isMission) {
            circularExitActivity();
        } else {
            exitFromTopActivity();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularExitActivity() {
        float finalRadius = 1.5F * rootLayout.getHeight();
        // Runs the reveal backwards, from the full radius down to 0 at the saved start point.
        exitAnimator = ViewAnimationUtils.createCircularReveal(rootLayout, startX, startY, finalRadius, 0);
        exitAnimator.setDuration(REVEAL_DURATION);
        exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden before finish so the collapsed view does not flash back while the
                // activity closes.
                rootLayout.setVisibility(View.GONE);
                ((BaseActivity) getDecorated()).finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        exitAnimator.start();
    }

    private void exitFromTopActivity() {
        // Animates from the current offset down to one screen height, so an exit started mid-entry
        // continues from where the view is.
        exitAnimator = ObjectAnimator.ofFloat(rootLayout, "translationY", rootLayout.getTranslationY(), App.getDeviceInfo().heightPixels);
        exitAnimator.setDuration(TRANSLATION_DURATION);
        exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootLayout.setVisibility(View.GONE);
                ((BaseActivity) getDecorated()).finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        exitAnimator.start();
    }

    @Override
    public boolean backPressed() {
        // don't allow user to cancel exit animation
        // by clicking back too many times
        if (exitAnimator != null && exitAnimator.isRunning()) {
            // Returning true in both branches consumes every back press; the activity closes only
            // from the exit animator's end listener.
            return true;
        } else {
            exitActivity();
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the entry point and mission flag so circularExitActivity can shrink toward the
        // same point after recreation.
        outState.putInt(KEY_X, startX);
        outState.putInt(KEY_Y, startY);
        outState.putBoolean(KEY_IS_MISSION, isMission);
    }

    private Bus getBus() {
        return BusService.get(getDecorated());
    }

    @Override
    protected void onResume() {
        // Each resume clears the PhotoFiltering debounce key, so the next filter action is not
        // held back by one from before the screen was shown.
        Debounce.clear(PhotoFiltering.DEBOUNCE_KEY);
    }

}
