package com.cybetor.obvitro.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * No support for horizontally scrolling header.
 */
public class ScrollHeaderLayout extends PullToRefreshLayout implements PixelScrollDetector.PixelScrollListener
{
	/**
	 * Keys for the Bundle wrapping the superclass state with the saved header position.
	 */
	private static final String SS_SUPER = "scrollHeaderLayout.ss.super";
	private static final String SS_HEADER_OFFSET = "scrollHeaderLayout.ss.headerOffset";
	private static final String SS_RESTORE_LOCAL_WINDOW = "scrollHeaderLayout.ss.restoreLocalWindow";

	private View header;
	private int minimumHeight;
	private int maximumHeight;
	private Rect tempRect = new Rect();
	private Rect tempRect2 = new Rect();
	/**
	 * Header bottom and visible height from saved state, applied at the next onLayout and then
	 * cleared; 0 means nothing to restore.
	 */
	private int restoreVal = 0;
	private int restoreValLocalWindow = 0;
	private boolean pullToRefreshOn = false;

	public ScrollHeaderLayout(Context context)
	{
		super(context);
	}

	public ScrollHeaderLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollHeaderLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Pull-to-refresh is set up only with a listener; it then requires the context to be an
	 * Activity.
	 */
	public void setHeader(View header, OnRefreshListener refreshListener)
	{
		this.header = header;

		if (refreshListener != null)
		{

			//enable pull to sync if refresh listener exists
			ActionBarPullToRefresh.from((Activity) getContext()) //
					.theseChildrenArePullable(header) //
					.useViewDelegate(header.getClass(), new HeaderViewDelegate()) //
					.listener(refreshListener) //
					.setup(this);

			pullToRefreshOn = true;
		}
	}

	public void setMinimumHeaderHeight(int val)
	{
		minimumHeight = val;
	}

	public void setMaximumHeaderHeight(int val)
	{
		maximumHeight = val;
	}

	/**
	 * Moves the header down by its missing visible height, e.g. maximum 300, visible 180 gives an
	 * offset of 120.
	 */
	public void resetHeader()
	{
		if (header != null)
		{
			header.getGlobalVisibleRect(tempRect);
			if (tempRect.height() < maximumHeight)
			{
				int diff = maximumHeight - tempRect.height();
				header.offsetTopAndBottom(diff);
			}
		}
	}

	public int getCurrentHeaderHeight()
	{
		// Until the next layout after a restore, the saved height is reported instead of the
		// current geometry.
		if (restoreValLocalWindow != 0)
		{
			return restoreValLocalWindow;
		}
		else
		{
			int val;
			if (header == null)
			{
				val = minimumHeight;
			}
			else
			{
				header.getGlobalVisibleRect(tempRect);
				val = tempRect.height();
				// A zero visible height falls back to the maximum, then to the minimum if no
				// maximum was set.
				if (val == 0) val = maximumHeight;
				if (val == 0) val = minimumHeight;
			}
			return val;
		}
	}

	public void setRefreshCompleteIfSafe()
	{
		if (pullToRefreshOn) setRefreshComplete();
	}

	/**
	 * Shifts the header with the list scroll so its visible height stays between minimumHeight and
	 * maximumHeight. E.g. height 250, minimum 100, delta -200 is clamped to -150, leaving 100.
	 */
	@Override
	public void onScroll(AbsListView listView, float delta)
	{
		if (header == null) return;
		
		header.getGlobalVisibleRect(tempRect);

		int headerHeight = tempRect.height();
		int headerBottom = tempRect.bottom;

		if (headerHeight > minimumHeight && delta < 0)
		{
			// decrease header layover
			if (delta < (minimumHeight - headerHeight))
			{
				delta = (minimumHeight - headerHeight);
			}
		}
		else if (delta > 0)
		{
			boolean scrollingLayover = false;
			if (listView.getFirstVisiblePosition() == 0)
			{
				// list was scrolled to its top
				scrollingLayover = true;
				View v = listView.getChildAt(0);
				if (v != null)
				{
					// only scroll header further down if the top element is really the one on
					// the top: The framework does not really make sure that the position 0 is
					// the view on the top (e.g. when rotating the device, the view might end up
					// out of (the upper) bounds, so the header would push down the first element
					v.getGlobalVisibleRect(tempRect);

					if (tempRect.bottom < headerBottom)
					{
						// the actual top item in the list (not the entry with position zero)
						// is position-wise inside the area of the header
						// -> no layover is needed, better return
						scrollingLayover = false;
					}
					else
					{
						// use the top view to determine the real scroll delta (graphical space)
						delta = tempRect.bottom - headerBottom;
					}
				}
			}
			if (scrollingLayover && headerHeight >= maximumHeight)
			{
				// the header is already in its final position
				scrollingLayover = false;
			}
			if (scrollingLayover)
			{
				// increase header layover
				if (delta > (maximumHeight - headerHeight))
				{
					delta = (maximumHeight - headerHeight);
				}
			}
			else if (headerHeight > minimumHeight)
			{
				// restore header position if scrolling up
				if (delta > (headerHeight - minimumHeight))
				{
					delta = (headerHeight - minimumHeight);
				}
				// Negated so the header moves up and collapses while the list scrolls away from
				// its top.
				delta = -delta;
			}
			else
			{
				// The header is already at its minimum; nothing to move.
				return;
			}
		}
		else
		{
			return;
		}

		header.offsetTopAndBottom((int) delta);
	}

	/**
	 * super.onLayout repositions the header and loses earlier offsetTopAndBottom shifts, so the
	 * bottom is captured before and re-applied after.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (header == null)
		{
			super.onLayout(changed, l, t, r, b);
			return;
		}

		boolean scrollingLayover = false;
		if (header != null && restoreVal == 0)
		{
			// False when the header is not visible; its offset is then not re-applied.
			scrollingLayover = header.getGlobalVisibleRect(tempRect);
		}

		super.onLayout(changed, l, t, r, b);

		if (header != null)
		{
			if (restoreVal != 0)
			{
				tempRect.bottom = restoreVal;
			}
			// re-add the layover to the view if needed
			if (scrollingLayover || restoreVal != 0)
			{
				header.getGlobalVisibleRect(tempRect2);
				int diff = tempRect.bottom - tempRect2.bottom;
				if (diff != 0)
				{
					header.offsetTopAndBottom(diff);
				}
			}
			// Restored values apply to one layout only.
			restoreVal = 0;
			restoreValLocalWindow = 0;
		}
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		Bundle b = new Bundle();
		b.putParcelable(SS_SUPER, superState);
		// With no header both values are 0, which onLayout and getCurrentHeaderHeight read as
		// nothing to restore.
		if (header != null)
		{
			header.getGlobalVisibleRect(tempRect);
			b.putInt(SS_HEADER_OFFSET, tempRect.bottom);
			b.putInt(SS_RESTORE_LOCAL_WINDOW, tempRect.height());
		}
		else
		{
			b.putInt(SS_HEADER_OFFSET, 0);
			b.putInt(SS_RESTORE_LOCAL_WINDOW, 0);
		}
		return b;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		boolean done = false;
		if (state instanceof Bundle)
		{
			Bundle b = (Bundle) state;
			if (b.containsKey(SS_SUPER) && b.containsKey(SS_HEADER_OFFSET) && b.containsKey(SS_RESTORE_LOCAL_WINDOW))
			{
				restoreVal = b.getInt(SS_HEADER_OFFSET);
				restoreValLocalWindow = b.getInt(SS_RESTORE_LOCAL_WINDOW);
				super.onRestoreInstanceState(b.getParcelable(SS_SUPER));
				done = true;
			}
		}
		// A state without all three keys is passed through unchanged.
		if (!done)
		{
			super.onRestoreInstanceState(state);
		}
	}

	/**
	 * Pull-to-refresh starts only when the header is fully expanded.
	 */
	private class HeaderViewDelegate implements ViewDelegate
	{
		@Override
		public boolean isReadyForPull(View view, float x, float y)
		{
			// should only show it when the header has been scrolled all the way up
			return getCurrentHeaderHeight() == maximumHeight;
		}
	}
}
