/*
 * An abstract collapsing header: a subclass supplies a content view, placed in a FrameLayout at a
 * fixed height, and an optional tab view stacked below it. Scroll events and layout passes measure
 * how much of the content frame is on screen and turn that into an offset. The offset drives a
 * parallax shift of the content, the level of a HeaderBackgroundDrawable, the alpha of an optional
 * drawable, and a visible or hidden callback. An optional transparent action bar mode moves the
 * content down by the action bar height.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cybetor.obvitro.drawables.HeaderBackgroundDrawable;
import com.cybetor.obvitro.utils.Tools;

public abstract class HeaderView extends LinearLayout {

	public interface TabListener {
		public void onTabSelected(View tab, int position, int direction);
	}

	public interface HeaderViewVisibilityListener {
		public void onHeaderViewVisibilityChanged(boolean isVisible);
	}

	/**
	 * Header counts as hidden once less than 36 dp of content, plus the action bar padding,
	 * remains on screen.
	 */
	private static final int VISIBILITY_THRESHOLD = Tools.dp2px(36);

	private FrameLayout frameLayout;
	private View content;
	private View tabs;
	private HeaderBackgroundDrawable headerBackgroundDrawable;
	private HeaderViewVisibilityListener headerViewVisibilityListener;
	private boolean isVisible = true;
	private int contentHeight;
	private int tabHeight;
	private int numberOfVisiblePixels;
	private Drawable alphaDrawable = null;
	private int actionBarSize = 0;
	/**
	 * Set only during onLayout so the visibility listener fires even when the state has not
	 * changed.
	 */
	private boolean forceDispatchVisibleListener = false;
	protected TabListener tabListener;

	public HeaderView(Context context) {
		super(context);
		init();
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected abstract View getHeaderContent();

	protected int getBackgroundHeight() {
		return contentHeight;
	}

	protected abstract int getHeaderContentHeight();

	protected abstract View getHeaderTabs();

	public abstract void reload();
	
	/**
	 * Runs from the constructor, so subclass implementations of the abstract getters are called
	 * before the subclass's own constructor body and field initializers.
	 */
	private void init() {
		setOrientation(VERTICAL);
		
		try {
			TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
				    new int[] { android.R.attr.actionBarSize });
			// Falls back to 0 if the theme has no action bar size.
			actionBarSize = (int) styledAttributes.getDimension(0, 0);
			styledAttributes.recycle();
		} catch(Exception ex) { }
		
		content = getHeaderContent();
		if (content != null) {
			contentHeight = getHeaderContentHeight();

			frameLayout = new FrameLayout(getContext());
			FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			frameLayout.addView(content, contentLp);
			
			LinearLayout.LayoutParams frameLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, contentHeight);
			addView(frameLayout, frameLp);
		} else {
			contentHeight = 0;
		}

		tabs = getHeaderTabs();
		if (tabs != null) {
			// Tabs get a fixed 40 dp height.
			tabHeight = Tools.dp2px(40);
			FrameLayout.LayoutParams tabLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, tabHeight);
			tabs.setLayoutParams(tabLp);
			addView(tabs, tabLp);
		} else {
			tabHeight = 0;
		}
	}
	
	public View getTabs() {
		return tabs;
	}

	public int getTabsHeight() {
		return tabHeight;
	}

	public int getTotalHeight() {
		return tabHeight + contentHeight;
	}

	public int getOffset() {
		// Visible pixels of the whole header less its height: 0 when fully shown.
		return Tools.getNumberOfVisiblePixels(this) - getHeight();
	}

	/**
	 * Needs a content view from getHeaderContent; it clears the top padding, adds a top margin the
	 * height of the action bar and grows the frame to fit.
	 */
	public HeaderView setTransparentActionBar() {
		content.setPadding(content.getPaddingLeft(), 0, content.getPaddingRight(), content.getPaddingBottom());
		((FrameLayout.LayoutParams)content.getLayoutParams()).topMargin = actionBarSize;
		contentHeight += actionBarSize;
		((LinearLayout.LayoutParams)frameLayout.getLayoutParams()).height = contentHeight;
		requestLayout();
		return this;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(Drawable background) {
		// The background is set on the content frame, not on the header as a whole, so the tabs
		// are not covered.
		frameLayout.setBackgroundDrawable(background);

		if (background instanceof HeaderBackgroundDrawable) {
			headerBackgroundDrawable = (HeaderBackgroundDrawable) background;
		}
	}

	public void onScroll(float delta) {
		// A zero delta does nothing; otherwise fully hidden content reports invisible, and partly
		// visible content is scrolled by its hidden height.
		if (delta != 0) {
			numberOfVisiblePixels = Tools.getNumberOfVisiblePixels(frameLayout);
			if (numberOfVisiblePixels == 0) {
				dispatchVisibleListener(false);
			} else {
				dispatchScroll(contentHeight - numberOfVisiblePixels);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Recomputed after each layout, since layout can change the visible area without a scroll.
		int newNumberOfVisiblePixels = Tools.getNumberOfVisiblePixels(frameLayout);
		if (newNumberOfVisiblePixels != numberOfVisiblePixels) {
			numberOfVisiblePixels = newNumberOfVisiblePixels;
			forceDispatchVisibleListener = true;
			if (numberOfVisiblePixels == 0) {
				dispatchVisibleListener(false);
			} else {
				dispatchScroll(contentHeight - numberOfVisiblePixels);
			}
			forceDispatchVisibleListener = false;
		}
	}
	
	public void forceScroll(float offset) {
		dispatchScroll(offset);
	}

	public void setSelected(int position) {
		// Marks only the direct child at position as selected; tab views that are not ViewGroups
		// are left alone.
		if (tabs instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) tabs;
			for (int i = 0; i < g.getChildCount(); ++i) {
				g.getChildAt(i).setSelected(i == position);
			}
		}
	}
	
	public int getActionBarPadding() {
		// Action bar space counts only when an alpha drawable is set.
		return alphaDrawable == null ? 0 : actionBarSize;
	}

	private void dispatchScroll(float offset) {
		// Content moves at 80% of the scroll offset, which gives the parallax effect.
		content.setTranslationY(offset * 0.8f);
		if (headerBackgroundDrawable != null) {
			headerBackgroundDrawable.setLevel((int) offset);
		}
		if (alphaDrawable != null) {
			// Alpha rises from 0 to 255 as the offset nears the content height less the threshold
			// and action bar. With contentHeight 300, threshold 72 and actionBarSize 112, an
			// offset of 58 gives 58 / 116 * 255 = 127.
			int alpha = (int) ( offset / (contentHeight - VISIBILITY_THRESHOLD - actionBarSize) * 255);
			if (alpha > 255) {
				alpha = 255;
			} else if (alpha < 0) {
				alpha = 0;
			}
			alphaDrawable.setAlpha(alpha);
		}
		dispatchVisibleListener(contentHeight-offset >= VISIBILITY_THRESHOLD + getActionBarPadding());

	}

	private void dispatchVisibleListener(boolean isVisible) {
		// Calls the listener only on a change, or on every call during onLayout.
		if (isVisible != this.isVisible || forceDispatchVisibleListener) {
			this.isVisible = isVisible;
			if (headerViewVisibilityListener != null) {
				headerViewVisibilityListener.onHeaderViewVisibilityChanged(isVisible);
			}
		}
	}

	public void setAlphaDrawable(Drawable alphaDrawable) {
		this.alphaDrawable = alphaDrawable;
	}

	public void setTabListener(TabListener tabListener) {
		this.tabListener = tabListener;
	}

	public void setHeaderViewVisibilityListener(HeaderViewVisibilityListener headerViewVisibilityListener) {
		this.headerViewVisibilityListener = headerViewVisibilityListener;
	}
}
