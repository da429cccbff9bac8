/*
 * Touch listener that turns gestures into UpDownListener calls. onTouch reports finger lift or
 * cancel directly, then hands every event to a GestureDetectorCompat. The detector's fling
 * callback reports direction by the sign of vertical velocity. Its scroll callback reports the
 * vertical drag distance with a speed in density-independent pixels per millisecond.
 */
package com.obvitro.zeppelin;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A {@link android.view.View.OnTouchListener} than translates touch gestures
 * into up/down finger taps.
 */
public class UpDwMotionDetector implements View.OnTouchListener {

   private final float screenDensity;

   public interface UpDownListener {
      void onFlingDown();

      void onFlingUp();

      void onFingerUp();

      void onScroll(float distance, float dpXin100ms);
   }

   private final UpDownListener listener;
   private final GestureDetectorCompat gestureDetector;

   public UpDwMotionDetector(Context c, UpDownListener listener) {
      // detectorListener is set by a field initializer, which Java runs before this constructor
      // body, so it is non-null here.
      this.gestureDetector = new GestureDetectorCompat(c, detectorListener);
      this.listener = listener;
      this.screenDensity = c.getResources().getDisplayMetrics().density;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      // Cancel is treated like a lift, so an interrupted gesture still schedules the listener's
      // follow-up. The event still goes to the detector below.
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_CANCEL:
         case MotionEvent.ACTION_UP:
            listener.onFingerUp();
            break;
      }

      return gestureDetector.onTouchEvent(event);
   }

   private GestureDetector.SimpleOnGestureListener detectorListener = new GestureDetector.SimpleOnGestureListener() {
      private long lastCall = 0;

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
         // dx is calculated in 100ms time frame
         if (System.currentTimeMillis() - lastCall < 100) {
            float time = System.currentTimeMillis() - lastCall;
            float speed = distanceY / time;
            speed = Math.abs(speed) / screenDensity;
            listener.onScroll(distanceY, speed);

         }

         lastCall = System.currentTimeMillis();

         return false;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
         // A zero vertical velocity counts as onFlingUp.
         if (velocityY < 0) {
            listener.onFlingDown();
         } else {
            listener.onFlingUp();
         }

         return false;
      }
   };

}
