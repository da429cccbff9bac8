/*
 * Draws its image shifted by a fraction of how far an enclosing list has scrolled, then overlays
 * an optional centred marker and a dark-to-clear gradient. On measure it walks up its parents to
 * the nearest AbsListView. It remembers that list's child containing this view as the header to
 * watch, and registers itself for scroll callbacks. Each scroll then invalidates the view, so
 * onDraw recomputes the offset from that header's current top.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;

import com.cybetor.obvitro.utils.Log;
import com.obvitro.zeppelin.ListUtils;

public class ParallaxImageView extends ImageView implements OnScrollListener {

   /**
    * The enclosing list's direct child holding this view, whose top drives the offset. It stays
    * null until a list is found, and also if this view's own parent is the list.
    */
   View outerHeader;
   boolean attached;
   boolean drawGradient;
   GradientDrawable gradientDrawable;
   Drawable marker;

   public ParallaxImageView(Context context) {
      super(context);
      init();
   }

   public ParallaxImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public ParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init();
   }

   private void init() {
      // Fades from 0x99-alpha black at the top to fully transparent at the bottom.
      gradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0x99000000, 0x00000000 });
      drawGradient = true;
   }

   public void setDrawGradient(boolean value) {
      drawGradient = value;
   }

   private void attachSelf() {
      if(!attached) {
         ViewParent vp = getParent();
         ViewParent previous = null;

         // previous trails vp by one level, so when vp is the list, previous is the list's child
         // that contains this view.
         while(!attached && vp != null) {
            if (vp instanceof AbsListView) {
               outerHeader = (View) previous;
               ListUtils.addOnScrollListener((AbsListView) vp, this);
               attached = true;
               Log.d(this, "attachedSelf to PollListView");
               break;
            }

            previous = vp;
            vp = vp.getParent();
         }
      }
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      // The gradient bounds use the spec sizes, not the final measured size.
      final int w = MeasureSpec.getSize(widthMeasureSpec);
      final int h = MeasureSpec.getSize(heightMeasureSpec);

      gradientDrawable.setBounds(0, 0, w, h);
      // Runs on every measure, but the attached flag stops the walk once it has succeeded. Without
      // a list ancestor, it retries on each measure.
      attachSelf();
   }

   @Override
   protected void onDraw(Canvas canvas) {
      if(isInEditMode()) {
         super.onDraw(canvas);
      } else {

         // Example: a header top of -100 px gives top = 80. The image is drawn 80 px lower, so it
         // drifts up only 20 px while the header moves 100. A header at or below 0 gives no
         // translation.
         final float top = outerHeader == null ? 0 : -(float) outerHeader.getTop() * 0.8f;

         // translate to some fraction of the offset
         if(top > 0) {
            canvas.save();
            canvas.translate(0.0f, top);

            super.onDraw(canvas);

            drawMarker(canvas);

            // restore translation
            canvas.restore();
         } else {
            super.onDraw(canvas);
            drawMarker(canvas);
         }

         // Drawn after the restore, so the gradient stays fixed to the view's bounds rather than
         // moving with the image.
         if(drawGradient) {
            gradientDrawable.draw(canvas);
         }
      }
   }

   @Override
   public void onScrollStateChanged(AbsListView absListView, int scrollState) {
   }

   @Override
   public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Redraws on every scroll so onDraw reads the header's new top.
      invalidate();
   }

   public void setMarker(int resourceId) {
      marker = getContext().getResources().getDrawable(resourceId);
   }

   public void drawMarker(Canvas canvas) {
      if(marker != null) {
         // Half of the intrinsic size on each side centres the marker. For example, a 40x20 marker
         // in a 200x100 view gets bounds (80,40)-(120,60).
         int m_w = marker.getIntrinsicWidth() / 2;
         int m_h = marker.getIntrinsicHeight() / 2;

         int w = getWidth() / 2;
         int h = getHeight() / 2;

         marker.setBounds(w - m_w, h - m_h, w + m_w, h + m_h);
         marker.draw(canvas);
      }
   }
}
