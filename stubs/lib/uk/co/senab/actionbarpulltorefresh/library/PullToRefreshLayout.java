// Stand-in for ActionBar-PullToRefresh (not served by any registry): a FrameLayout that starts a
// refresh when a pullable child, scrolled to its top, is pulled down far enough, and shows an
// indeterminate progress bar along its top while refreshing.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class PullToRefreshLayout extends FrameLayout {

    private boolean allPullable;
    private View[] pullable;
    private HashMap<Class<?>, ViewDelegate> delegates = new HashMap<>();
    private OnRefreshListener listener;
    private ProgressBar progress;
    private boolean refreshing;
    private View pulledView;
    private float downY;
    private final Rect rect = new Rect();

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void setup(boolean allPullable, View[] pullable, HashMap<Class<?>, ViewDelegate> delegates, OnRefreshListener listener) {
        this.allPullable = allPullable;
        this.pullable = pullable;
        this.delegates = delegates;
        this.listener = listener;
        if (progress == null) {
            // The library shows its refresh header over the action bar; this stub only adds one
            // indeterminate horizontal progress bar as the top child of the layout, once.
            progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            progress.setIndeterminate(true);
            progress.setVisibility(GONE);
            addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (progress != null) {
            progress.setVisibility(refreshing ? VISIBLE : GONE);
            progress.bringToFront();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pulledView = refreshing || listener == null ? null : pullableViewAt(ev.getX(), ev.getY());
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulledView != null) {
            return ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pulledView == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // a pull of a fifth of the height starts the refresh
            if (ev.getY() - downY > getHeight() / 5f) {
                // The refresh starts only on lifting the finger here, while the library by default
                // starts it during the move as soon as the pull passes its distance, and draws the
                // pull's progress as it grows.
                setRefreshing(true);
                listener.onRefreshStarted(pulledView);
            }
            pulledView = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            pulledView = null;
        }
        return true;
    }

    private View pullableViewAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            child.getHitRect(rect);
            if (child.getVisibility() != VISIBLE || !rect.contains((int) x, (int) y)) continue;
            if (!allPullable && (pullable == null || !Arrays.asList(pullable).contains(child))) continue;
            return isReadyForPull(child, x - child.getLeft(), y - child.getTop()) ? child : null;
        }
        return null;
    }

    private boolean isReadyForPull(View view, float x, float y) {
        for (Map.Entry<Class<?>, ViewDelegate> e : delegates.entrySet()) {
            if (e.getKey().isInstance(view)) return e.getValue().isReadyForPull(view, x, y);
        }
        return !view.canScrollVertically(-1);
    }
}
