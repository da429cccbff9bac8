/*
 * Shows and hides a scroll-to-top button for an AbsListView by combining list scroll callbacks
 * with gesture callbacks from UpDwMotionDetector. List callbacks keep firstVisibleItem current and
 * hide the button near the top, at position 3 or less. Gesture callbacks show it on onFlingUp or a
 * fast negative drag once past position 3, and hide it on onFlingDown or any positive drag. A
 * main-thread Handler runs hideButtonRunnable three seconds after the finger lifts, or after the
 * list goes idle while shown.
 */
package com.obvitro.zeppelin;

import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;

/**
 * Scroll listener which controls scrollToTopButton
 */
public class ScrollToTopAttacher implements View.OnClickListener, AbsListView.OnScrollListener, UpDwMotionDetector.UpDownListener {

   private static final int DEFAULT_FADE_OUT_DELAY = 3000;

   /**
    * Compared with the detector's speed in density-independent pixels per millisecond. 0.04 means
    * 40 dp per second.
    */
   private static final float MIN_SPEED = 0.04f;
   // must be set in constructor when screen density is available
   private final float MIN_DISTANCE;

   private View scrollToTopButton;
   private boolean isShown = false;
   private Animation inAnimation = inDefaultAnimation();
   private Animation outAnimation = outDefaultAnimation();
   Runnable hideButtonRunnable = new Runnable() {
      @Override
      public void run() {
         hideButton(true);
      }
   };
   private int firstVisibleItem;

   /**
    * Static and shared by every instance. removeCallbacks only drops this instance's runnable.
    */
   private static final Handler handler = new Handler(Looper.getMainLooper());
   private View.OnClickListener listener;

   public ScrollToTopAttacher(View scrollToTopButton, View.OnClickListener listener) {
      this.scrollToTopButton = scrollToTopButton;
      this.scrollToTopButton.setOnClickListener(this);

      this.listener = listener;

      outAnimation.setAnimationListener(new AnimationOutCallback());

      // 12 dp converted to pixels. At density 2.0 this is 24 px.
      MIN_DISTANCE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            12, scrollToTopButton.getResources().getDisplayMetrics());
   }

   /**
    * Call this before gestures arrive, for example after restoring a list position. Otherwise
    * firstVisibleItem stays 0 and gestures can't show the button.
    */
   public void sync(AbsListView list) {
      this.firstVisibleItem = list.getFirstVisiblePosition();
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
      // we want to understand that user has finished scrolling first
      if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isShown) {
         // The fade-out is queued only while the button is shown. onFingerUp queues it
         // unconditionally.
         handler.postDelayed(hideButtonRunnable, DEFAULT_FADE_OUT_DELAY);
      } else if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isShown) {
         handler.removeCallbacks(hideButtonRunnable);
      }
   }

   @Override
   public void onScroll(AbsListView v, int first, int visible, int count) {
      // Kept for the gesture callbacks, which receive no list position.
      firstVisibleItem = first;
      // hide button at top if it's shown
      if (first <= 3) {
         hideButton(true);
      }
   }

   @Override
   public void onClick(View v) {
      // send event
      listener.onClick(v);
      hideButton(true);
   }

   @Override
   public void onFlingUp() {
      // The button only appears once more than three items are scrolled past.
      if (firstVisibleItem > 3) {
         showButton();
      }
   }

   @Override
   public void onFlingDown() {
      hideButton(true);
   }

   @Override
   public void onFingerUp() {
      handler.postDelayed(hideButtonRunnable, DEFAULT_FADE_OUT_DELAY);
   }

   @Override
   public void onScroll(float distance, float speed) {
      // Showing needs a long enough and fast enough negative drag. At density 2.0, a distance of
      // -30 px at speed 0.05 shows the button, while -20 px or speed 0.03 leaves it unchanged.
      if (distance < -MIN_DISTANCE && speed >= MIN_SPEED) {
         if (firstVisibleItem > 3) {
            showButton();
         }
      } else if (distance > 0) {
         hideButton(true);
      }
   }

   private void showButton() {
      handler.removeCallbacks(hideButtonRunnable);
      if (!isShown) {
         isShown = true;
         scrollToTopButton.setVisibility(View.VISIBLE);
         scrollToTopButton.startAnimation(inAnimation);
      }
   }

   /**
    * A smooth hide leaves the view visible until AnimationOutCallback sets it GONE after the 300
    * ms fade.
    */
   private void hideButton(boolean smoothly) {
      handler.removeCallbacks(hideButtonRunnable);
      if (isShown) {
         isShown = false;
         if (smoothly) {
            scrollToTopButton.startAnimation(outAnimation);
         } else {
            scrollToTopButton.setVisibility(View.GONE);
         }
      }
   }

   private class AnimationOutCallback implements Animation.AnimationListener {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
         if (animation == outAnimation) {
            scrollToTopButton.setVisibility(View.GONE);
         }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
   }

   private static Animation inDefaultAnimation() {
      AlphaAnimation buttonInAnimation = new AlphaAnimation(0, 1.0f);
      buttonInAnimation.setDuration(300);
      return buttonInAnimation;
   }

   private static Animation outDefaultAnimation() {
      AlphaAnimation buttonInAnimation = new AlphaAnimation(1.0f, 0);
      buttonInAnimation.setDuration(300);
      return buttonInAnimation;
   }

}
