/*
 * Plays a one-shot pop effect over 600 ms. A drawable is centred in this view, grows and fades in,
 * holds, then grows further and fades out. popDrawable starts a ValueAnimator whose updates
 * compute scale and alpha, set the drawable's bounds and request a redraw, and onDraw paints it.
 * When the animation ends, the listener drops the drawable and the animator so the view draws
 * nothing.
 */
package com.obvitro.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class PopAnimationOverlay extends View implements ValueAnimator.AnimatorUpdateListener {

   private Drawable popDrawable;
   /**
    * Non-null only while a pop is running, so it also acts as the busy flag that makes popDrawable
    * ignore new requests.
    */
   private ValueAnimator animator;
   private static final long TRANSLATE_DURATION = 600;
   private final AnimatorListenerAdapter onAnimationEnd = new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
         // Clearing both fields returns the view to idle so the next popDrawable call can start;
         // the final invalidate erases the last frame.
         popDrawable = null;
         animator.removeAllUpdateListeners();
         animator.removeAllListeners();
         animator = null;
         ViewCompat.postInvalidateOnAnimation(PopAnimationOverlay.this);
      }
   };

   public PopAnimationOverlay(Context context) {
      super(context);
   }

   public PopAnimationOverlay(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public PopAnimationOverlay(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public PopAnimationOverlay(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
      super(context, attrs, defStyle, defStyleRes);
   }

   public void popDrawable(@DrawableRes int drawableResId) {
      popDrawable(getResources().getDrawable(drawableResId));
   }

   public void popDrawable(Drawable drawable) {
      // A request made while another pop is running is dropped, not queued.
      if (animator == null) {
         this.popDrawable = drawable;
         animator = ValueAnimator.ofFloat(0.f, 1.0f);
         animator.addUpdateListener(this);
         animator.setDuration(TRANSLATE_DURATION);
         animator.addListener(onAnimationEnd);
         animator.start();
      }
   }

   @Override
   protected void onDraw(Canvas canvas) {
      if (popDrawable != null) {
         popDrawable.draw(canvas);
      }
   }

   @Override
   public void onAnimationUpdate(ValueAnimator animation) {
      float normalized = animation.getAnimatedFraction();
      if (normalized > 1.f) normalized = 1.f;
      else if (normalized < 0.f) normalized = 0.f;

      // defaults
      float alpha = 1.0f;
      float scale = 1.0f;
      if (normalized < 0.33f) {
         // pop up from 80% to 100% scale and fade in
         alpha *= normalized / 0.33f;
         // At fraction 0.165 this gives alpha 0.5 and scale 0.9.
         scale = 0.8f + (normalized / 0.33f) * 0.2f;
      } else if (normalized < 0.66f) {
         // hold at full size and opacity
      } else if (normalized < 1.0f) {
         // scale-up from 100% to 120% and fade out
         scale = 1.0f + ((normalized - 0.66f) / 0.33f) * 0.2f;
         // At fraction 0.83 the scale is about 1.10 and the alpha about 0.48; at 0.66 this phase
         // starts from the held values of 1.0.
         alpha = 1.0f - ((normalized - 0.66f) / 0.33f) * 1.0f;
      } else {
         // Reached only at fraction 1, the end state of the last phase.
         scale = 1.2f;
         alpha = 0.f;
      }
      centerBounds(popDrawable, getWidth(), getHeight(), scale, alpha);
      ViewCompat.postInvalidateOnAnimation(this);
   }

   private void centerBounds(Drawable drawable, int outerW, int outerH, float scale, float alpha) {
      if (drawable != null) {
         float pinScale = scale;
         int pinHeight = (int) (drawable.getIntrinsicHeight() * pinScale);
         int pinWidth = (int) (drawable.getIntrinsicWidth() * pinScale);
         int pinAlpha = (int) (255 * alpha);
         if (pinAlpha < 0) pinAlpha = 0;
         else if (pinAlpha > 255) pinAlpha = 255;
         drawable.setAlpha(pinAlpha);
         // Centres the scaled intrinsic size: a 100x100 drawable at scale 0.9 in a 300x200 view
         // gets bounds 105,55 to 195,145.
         drawable.setBounds((outerW - pinWidth) / 2, (outerH - pinHeight) / 2,
               (outerW + pinWidth) / 2, (outerH + pinHeight) / 2);
      }
   }
}
