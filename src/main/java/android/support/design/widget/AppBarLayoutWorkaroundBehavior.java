/*
 * Wraps each overridden layout, nested-scroll and offset callback of the support library's
 * AppBarLayout behavior in a catch-all that swallows any Throwable from the superclass and returns
 * a fixed fallback value. The class sits in the support library's own package so it can override
 * the package-private setHeaderTopBottomOffset methods.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AppBarLayoutWorkaroundBehavior extends AppBarLayout.Behavior {
  public AppBarLayoutWorkaroundBehavior() {
  }

  public AppBarLayoutWorkaroundBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
    try {
      return super.onLayoutChild(parent, abl, layoutDirection);
    } catch (Throwable t) {
      // Returning true tells CoordinatorLayout the behavior has laid out the child, so the parent
      // does not lay it out itself after a failure.
      return true;
    }
  }

  @Override
  public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes) {
    try {
      return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes);
    } catch (Throwable t) {
      // True accepts the nested scroll even after a failure, so the later pre-scroll, scroll and
      // stop callbacks still arrive here.
      return true;
    }
  }

  @Override
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
    try {
      super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    } catch (Throwable t) {
      // nothing
    }
  }

  @Override
  public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    try {
      super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    } catch (Throwable t) {
      // nothing
    }
  }

  @Override
  public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target) {
    try {
      super.onStopNestedScroll(coordinatorLayout, child, target);
    } catch (Throwable t) {
      // nothing
    }
  }

  @Override
  public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
    try {
      return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    } catch (Throwable t) {
      // After a failure the fling is reported as consumed.
      return true;
    }
  }

  @Override
  int setHeaderTopBottomOffset(CoordinatorLayout parent, AppBarLayout header, int newOffset, int minOffset, int maxOffset) {
    try {
      return super.setHeaderTopBottomOffset(parent, header, newOffset, minOffset, maxOffset);
    } catch (Throwable t) {
      // After a failure the caller receives 0 in place of the superclass's result.
      return 0;
    }
  }

  @Override
  int setHeaderTopBottomOffset(CoordinatorLayout parent, AppBarLayout header, int newOffset) {
    try {
      return super.setHeaderTopBottomOffset(parent, header, newOffset);
    } catch (Throwable t) {
      // Same fallback as the five-argument overload.
      return 0;
    }
  }
}
