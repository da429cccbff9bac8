/*
 * Shows and hides a scroll-to-top button for a RecyclerView whose adapter can report a timestamp
 * for each position. onScrolled finds the first visible item, raises topSeenTimestamp to the
 * largest timestamp seen at the top of the screen, and feeds vertical deltas into ScrollParams. A
 * strongly negative sum of recent deltas shows the button and a strongly positive one hides it.
 * showButton only acts while the item at position 0 has a timestamp above topSeenTimestamp.
 * onScrollStateChanged and the shared Handler fade the button out after scrolling stops, and a tap
 * runs the supplied Runnable before hiding.
 */
package com.obvitro.zeppelin;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cybetor.obvitro.adapter.BatchAdapter;
import com.obvitro.sdk.Card;

import java.lang.ref.WeakReference;

/**
 * Scroll listener which controls scrollToTopButton
 */
public class BatchScrollListener extends RecyclerView.OnScrollListener implements View.OnClickListener {

   /**
    * Milliseconds between the list going idle and the queued fade-out.
    */
   private static final int DEFAULT_FADE_OUT_DELAY = 3000;
   private static final int DEFAULT_TRESHOLD_POSITION = 3;
   private static final int DEFAULT_TRESHOLD_DISTANCE = 100;

   /**
    * Tunables read on each scroll event. The constructor attaches AnimationOutCallback to
    * whichever buttonOutAnimation is present at that time, so an animation assigned later fades
    * the button without the callback setting it GONE.
    */
   public static class Options {
      public int fadeOutDelay = DEFAULT_FADE_OUT_DELAY;
      public int thresholdPosition = DEFAULT_TRESHOLD_POSITION;
      public int thresholdDistance = DEFAULT_TRESHOLD_DISTANCE;
      public Animation buttonInAnimation = inDefaultAnimation();
      public Animation buttonOutAnimation = outDefaultAnimation();
   }

   /**
    * Holds per-gesture state: the time and first visible position of the previous event, plus a
    * ring buffer of the last DSIZE vertical deltas.
    */
   public static class ScrollParams {
      public static final int DSIZE = 10;

      private long previousEventTime;
      private int previousFirstVisibleItem = 0;

      // upcoming distance calcs
      private int di = 0;
      /**
       * di counts moves recorded since the last clear, and di % DSIZE picks the slot, so older
       * deltas are overwritten in turn.
       */
      private int dx[] = new int[DSIZE];

      void reset() {
         previousEventTime = 0L;
         previousFirstVisibleItem = 0;
         clearArray();
      }

      void clearArray() {
         for (int i = 0; i < DSIZE; i++) {
            dx[i] = 0;
         }

         di = 0;
      }

      /**
       * A zero elapsed time is skipped, so an event in the same millisecond as the previous one
       * adds nothing. After 12 recorded moves, di is 12 and slots 0 and 1 hold the 11th and 12th
       * deltas.
       */
      void recordMove(int dy, int dt) {
         if (dt == 0) {
            return;
         }

         int index = di % DSIZE;

         dx[index] = dy;

         di++;
      }

      int distance() {
         // nothing is reported until the buffer has been filled once
         if (di < DSIZE) {
            return 0;
         }

         // Once full, the result is the sum of the last ten deltas. For example, ten moves of -15
         // give -150, which is past the default threshold of -100.
         int ret = 0;
         for (int i : dx) ret += i;

         return ret;
      }
   }

   boolean isShown;
   public BatchAdapter adapter;
   public Runnable runnable;
   private ScrollParams params;
   public View scrollToTopButton;
   public Options options;
   HideButtonRunnable hideButtonRunnable;
   public Handler handler;
   public long topSeenTimestamp;
   public String scrollPositionId;

   public BatchScrollListener(View scrollToTopButton, BatchAdapter adapter, Runnable runnable) {
      this.runnable = runnable;
      this.params = new ScrollParams();
      this.scrollToTopButton = scrollToTopButton;
      this.options = new Options();
      this.scrollToTopButton.setOnClickListener(this);
      this.hideButtonRunnable = new HideButtonRunnable(this);
      this.handler = new Handler();

      options.buttonOutAnimation.setAnimationListener(new AnimationOutCallback());
      this.adapter = adapter;
      this.topSeenTimestamp = 0;
   }

   @Override
   public void onScrollStateChanged(RecyclerView v, int scrollState) {
      // Only reacts while the RecyclerView is visible. Going idle queues a fade-out, and any other
      // state cancels the queued one.
      if (scrollState == RecyclerView.SCROLL_STATE_IDLE && v.getVisibility() == View.VISIBLE) {
         handler.postDelayed(hideButtonRunnable, options.fadeOutDelay);
      } else if (scrollState != RecyclerView.SCROLL_STATE_IDLE && v.getVisibility() == View.VISIBLE) {
         handler.removeCallbacks(hideButtonRunnable);
      }
   }

   @Override
   public void onScrolled(RecyclerView v, int dx, int dy) {
      // Child 0 is the first laid-out view. It is null when the list has no children, and then
      // nothing is tracked.
      View first = v.getChildAt(0);
      if (first != null) {
         int firstVisibleItem = v.getChildAdapterPosition(first);
         // getChildAdapterPosition gives a negative value for a view with no adapter position, and
         // such events are ignored.
         if (firstVisibleItem >= 0) {
            long firstVisibleTimestamp = adapter.timestampForPosition(firstVisibleItem);
            // store id of item that maybe will be the next after load next/old items
            Object firstVisibleObject = adapter.getItem(firstVisibleItem);
            if (firstVisibleObject instanceof Card) {
               this.scrollPositionId = ((Card)firstVisibleObject).id;
            }
            long topTimestamp = adapter.timestampForPosition(0);
            // topSeenTimestamp only ever grows, so the button stays suppressed once the top item's
            // timestamp has been reached.
            topSeenTimestamp = Math.max(topSeenTimestamp, firstVisibleTimestamp);
            // At or above the newest item, the button hides at once and all history is dropped, so
            // old deltas can't show it again.
            if (firstVisibleTimestamp >= topTimestamp) {
               hideButton(false);
               params.reset();
            } else {
               long eventTime = System.currentTimeMillis();
               boolean reset = false;

               // The first event, or a gap over one second, starts a new window. The buffer is
               // cleared, so distance() returns 0 until ten fresh moves arrive.
               if (params.previousEventTime == 0L || (eventTime - params.previousEventTime) > 1000L) {
                  reset = true;
                  params.previousEventTime = eventTime;
                  params.clearArray();
               }

               // Crossing onto a different first item skips recording this event's delta but keeps
               // the buffer.
               if (params.previousFirstVisibleItem != firstVisibleItem) {
                  reset = true;
                  params.previousFirstVisibleItem = firstVisibleItem;
               }

               // After a time reset, previousEventTime was just set to eventTime, so this is 0.
               // Otherwise it is the gap since the last event, at most 1000.
               int elapsedTime = (int)(eventTime - params.previousEventTime);

               if (!reset) {
                  params.recordMove(dy, elapsedTime);
               }

               int distance = params.distance();

               if (distance < -options.thresholdDistance) {
                  showButton();
               } else if (distance > options.thresholdDistance) {
                  hideButton(false);
               }

               // Stored on every event so the next gap is measured from here.
               params.previousEventTime = eventTime;
            }
         }
      }
   }

   @Override
   public void onClick(View v) {
      // Runs the caller's action first, then fades the button out.
      runnable.run();
      hideButton(true);
   }

   public void showButton() {
      // Both the show and the cancel of a pending hide are skipped unless the top item is newer
      // than anything already seen at the top.
      if (topSeenTimestamp < adapter.timestampForPosition(0)) {
         handler.removeCallbacks(hideButtonRunnable);
         // The isShown guard keeps repeated calls from restarting the fade-in.
         if (!isShown) {
            isShown = true;
            scrollToTopButton.setVisibility(View.VISIBLE);
            scrollToTopButton.startAnimation(options.buttonInAnimation);
         }
      }
   }

   /**
    * Any pending delayed hide is dropped first. A smooth hide leaves the view visible until
    * AnimationOutCallback sets it GONE at the end of the fade.
    */
   public void hideButton(boolean smoothly) {
      handler.removeCallbacks(hideButtonRunnable);
      if (isShown) {
         isShown = false;
         if (smoothly) {
            scrollToTopButton.startAnimation(options.buttonOutAnimation);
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
         if (animation == options.buttonOutAnimation) {
            scrollToTopButton.setVisibility(View.GONE);
         }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
   }

   /**
    * The pending post holds only a weak reference, so the queued runnable does not keep the
    * listener reachable. If the listener has been collected, the run does nothing.
    */
   static class HideButtonRunnable implements Runnable {

      WeakReference<BatchScrollListener> _batchScrollListener;

      HideButtonRunnable(BatchScrollListener batchScrollListener) {
         this._batchScrollListener = new WeakReference<>(batchScrollListener);
      }

      @Override
      public void run() {
         BatchScrollListener batchScrollListener = _batchScrollListener.get();
         if (batchScrollListener != null) {
            batchScrollListener.hideButton(true);
         }
      }
   }

   /**
    * 300 ms fade from fully transparent to opaque. The out variant runs the reverse.
    */
   public static Animation inDefaultAnimation() {
      AlphaAnimation buttonInAnimation = new AlphaAnimation(0, 1.0f);
      buttonInAnimation.setDuration(300);
      return buttonInAnimation;
   }

   public static Animation outDefaultAnimation(){
      AlphaAnimation buttonInAnimation = new AlphaAnimation(1.0f, 0);
      buttonInAnimation.setDuration(300);
      return buttonInAnimation;
   }
}
