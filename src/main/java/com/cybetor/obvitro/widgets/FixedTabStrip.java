/*
 * A horizontal tab strip that mirrors a ViewPager: one tab view per adapter page, with a colored
 * indicator bar drawn along the bottom edge. An adapter passed to setAdapter is copied into the
 * TabData list, and updateData rebuilds the child views from that list. As a page-change listener,
 * the strip stores the scroll position and offset for dispatchDraw to slide the indicator, and
 * marks the selected tab. Tab clicks go through onPageSelected and then to the OnTabClickListener,
 * but only while no drag is in progress. Sizes and colors come from layout attributes, then theme
 * defaults, then fixed dp values.
 */
package com.cybetor.obvitro.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybetor.obvitro.R;

import java.util.ArrayList;

public class FixedTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Keys for the Bundle built in onSaveInstanceState; the canonical class name prefix keeps them
     * apart from other keys.
     */
    private static final String KEY_SUPER = FixedTabStrip.class.getCanonicalName() + "key.super";
    private static final String KEY_POSITION = FixedTabStrip.class.getCanonicalName() + "key.position";

    /**
     * Fallback sizes in dp, converted to pixels by toDp when neither the layout nor the theme sets
     * them.
     */
    private static final int DEFAULT_BOTTOM_PAD_DP = 2;
    private static final int DEFAULT_LINE_THICKNESS_DP = 4;
    private static final int DEFAULT_HORIZONTAL_SPACE_DP = 4;
    private static final int DEFAULT_VERTICAL_SPACE_DP = 2;

    private int currentPosition = 0;
    private int currentState = ViewPager.SCROLL_STATE_IDLE;

    /**
     * Latest values from onPageScrolled; dispatchDraw reads scroll_Position and scroll_Offset to
     * place the indicator.
     */
    private int scroll_Pixels;
    private int scroll_Position;
    private float scroll_Offset;

    /**
     * Share of the strip's width that all tabs fill together; each tab gets weight width_percent /
     * tab count against a weight sum of 1.
     */
    private float width_percent = 1.0f;
    private int min_horizontal_space = 30;
    private int min_vertical_space = 10;
    private int tabBottomPadding = 10;
    private Paint linePaint = new Paint();
    private float textSize = 0f;
    private float lineThickness;

    private OnTabClickListener onTabClickListener;

    /**
     * One entry per page, rebuilt by each setAdapter call and read by updateData and the tab
     * factories.
     */
    private ArrayList<TabData> data = new ArrayList<TabData>();

    private static class TabData {
        final CharSequence text;
        /**
         * Drawable resource id, or -1 when the adapter supplies no icons.
         */
        final int icon;

        private TabData(CharSequence text, int icon) {
            this.text = text;
            this.icon = icon;
        }
    }

    /**
     * Theme colors resolved once in processStyles and used for text, indicator, background and
     * ripple colors.
     */
    private int appCompatColorPrimary;
    private int appCompatColorControlNormal;
    private int appCompatColorControlHighlight;
    private int appCompatColorAccent;
    private int appCompatColorControlActivated;

    public FixedTabStrip(Context context) {
        super(context);
        processStyles(null);
    }

    public FixedTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        processStyles(attrs);
    }

    public FixedTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        processStyles(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedTabStrip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        processStyles(attrs);
    }

    /**
     * A plain PagerAdapter gets titles only, with icon -1; if it also implements AdapterTabExtras,
     * icons and the icons-only mode come from it. The adapter is read once, so later data changes
     * need another call.
     */
    public void setAdapter(PagerAdapter adapter) {
        data.clear();
        final AdapterTabExtras ad;
        if (adapter instanceof AdapterTabExtras) {
            ad = (AdapterTabExtras) adapter;
        } else {
            ad = null;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            int resId = ad == null ? -1 : ad.getIconResId(i);
            data.add(new TabData(adapter.getPageTitle(i), resId));
        }
        updateData(ad != null && ad.iconsOnly());
    }

    /**
     * Reads titles and icons from a TabStripAdapter, without the need for a PagerAdapter.
     */
    public void setAdapter(TabStripAdapter adapter) {
        data.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            data.add(new TabData(adapter.getPageTitle(i), adapter.getIconResId(i)));
        }
        updateData(adapter.iconsOnly());
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * Values above 1 become 1 and negative values become 0.1, so 0.8 with 4 tabs gives each tab
     * 20% of the width. Tabs that already exist keep their weight until updateData runs again.
     */
    public void setWidthPercent(float widthPercent) {
        width_percent = widthPercent > 1f ? 1f : (widthPercent < 0f ? 0.1f : widthPercent);
    }

    private void updateData(boolean iconsOnly) {
        // Checked before the old children are removed: true only if the previous tabs had already
        // been laid out with a height.
        final boolean requestLayout = getChildCount() > 0 && getChildAt(0).getHeight() > 0;
        removeAllViews();
        if (data.size() == 0) {
            return;
        }
        for (int position = 0; position < data.size(); position++) {

            final View tab;

            if (iconsOnly) {
                tab = generateIconOnlyTab(position);
            } else {
                tab = generateTextTab(position);
            }

            // The tag holds the position so onClick can tell which tab was tapped; each tab's
            // bottom padding keeps its content clear of the indicator.
            tab.setSelected(position == currentPosition);
            tab.setTag(position);
            tab.setOnClickListener(this);
            tab.setPadding(0, 0, 0, tabBottomPadding);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setBackgroundMaterial(tab);
            } else {
                setBackgroundNonMaterial(tab);
            }

            // generateDefaultLayoutParams runs here with the list already filled, so the division
            // by data.size() never sees zero.
            addView(tab, generateDefaultLayoutParams());
        }
        // On API 17 and lower, a layout request is posted after the rebuild if the strip had been
        // laid out before; any earlier pending request is dropped first so only one is queued.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeCallbacks(postRequestLayout);
            if (requestLayout) {
                post(postRequestLayout);
            }
        }
    }

    private final Runnable postRequestLayout = new Runnable() {
        @Override
        public void run() {
            // Requests layout only if the first tab still has no width or height by the time this
            // runs.
            if (getChildCount() > 0 && (getChildAt(0).getHeight() == 0 || getChildAt(0).getWidth() == 0)) {
                FixedTabStrip.this.requestLayout();
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only stores the values; the indicator moves in the redraw that invalidate triggers.
        scroll_Position = position;
        scroll_Offset = positionOffset;
        scroll_Pixels = positionOffsetPixels;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Called both by the pager and by onClick; it selects the matching tab and deselects all
        // others.
        currentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }

        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // onClick reads the stored state to ignore taps while the user drags the pager.
        currentState = state;
        invalidate();
    }

    private View generateIconOnlyTab(int position) {
        ImageButton tab = new ImageButton(getContext());
        tab.setImageResource(data.get(position).icon);
        return tab;
    }

    /**
     * The local data shadows the list field, so the list is reached through this.data.
     */
    private View generateTextTab(int position) {
        TabData data = this.data.get(position);
        TextView tab = new TextView(getContext());
        tab.setText(data.text);
        tab.setGravity(Gravity.CENTER);
        if (textSize > 0f) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Selected tabs use the accent color and all others use controlNormal.
        ColorStateList color = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{},
                },
                new int[]{
                        appCompatColorAccent,
                        appCompatColorControlNormal,
                }
        );
        tab.setTextColor(color);
        // Draws the icon to the left of the title; the -1 used for a missing icon fails the > 0
        // test.
        if (data.icon > 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(data.icon, 0, 0, 0);
        }

        tab.setPadding(min_horizontal_space, min_vertical_space, min_horizontal_space, min_vertical_space);
        return tab;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Width 0 with a weight, so LinearLayout splits width_percent of the space equally; the
        // strip's center gravity centers any leftover space.
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, width_percent / data.size());
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);
        if (data.size() > 0) {
            final View ref = getChildAt(0);
            // The indicator is one tab wide and starts at the first tab's left edge plus (position
            // + offset) tab widths, so all tabs must have the same width. With tabs 200 px wide
            // and left 0, position 1 and offset 0.5 give startX 300 and endX 500.
            final float startX = ref.getLeft() + scroll_Position * ref.getWidth() + scroll_Offset * ref.getWidth();
            // The bar runs from lineThickness above the bottom edge down to the bottom edge.
            final float startY = getHeight() - lineThickness;
            final float endX = startX + ref.getWidth();
            final float endY = getHeight();
            canvas.drawRect(startX, startY, endX, endY, linePaint);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The base state and the selected position travel together in one Bundle.
        final Parcelable p = super.onSaveInstanceState();
        final Bundle b = new Bundle();
        b.putParcelable(KEY_SUPER, p);
        b.putInt(KEY_POSITION, currentPosition);
        return b;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle b = (Bundle) state;
            // Restores the position only if both keys are present; any other state passes
            // unchanged to the base class.
            if (b.containsKey(KEY_SUPER) && b.containsKey(KEY_POSITION)) {
                currentPosition = b.getInt(KEY_POSITION);
                super.onRestoreInstanceState(b.getParcelable(KEY_SUPER));
                return;
            }
        }

        super.onRestoreInstanceState(state);
    }

    private void processStyles(AttributeSet attrs) {
        // LinearLayout skips drawing by default; without this, the indicator in dispatchDraw could
        // be skipped.
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setWeightSum(1f);
        // Sentinel meaning an attribute was not set in the layout, so the theme or a dp default is
        // used next.
        final int NO_VALUE = Integer.MIN_VALUE;

        int lineColor = NO_VALUE;

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FixedTabStrip);

            lineThickness = ta.getDimensionPixelSize(R.styleable.FixedTabStrip_tabLineThickness, NO_VALUE);
            lineColor = ta.getColor(R.styleable.FixedTabStrip_tabLineColor, NO_VALUE);
            min_horizontal_space = ta.getDimensionPixelSize(R.styleable.FixedTabStrip_tabMinHoriSpace, NO_VALUE);
            min_vertical_space = ta.getDimensionPixelSize(R.styleable.FixedTabStrip_tabMinVertSpace, NO_VALUE);
            tabBottomPadding = ta.getDimensionPixelSize(R.styleable.FixedTabStrip_tabBottomPadding, NO_VALUE);
            textSize = ta.getDimension(R.styleable.FixedTabStrip_tabTextSize, -1f);
            // Missing width fraction defaults to 1, so the tabs fill the whole strip.
            width_percent = ta.getFraction(R.styleable.FixedTabStrip_tabWidthPercent, 1, 0, 1f);

            ta.recycle();
        }

        // Theme colors are read in array order, so the indexes in getColor below must match this
        // order.
        TypedArray ta = getContext().obtainStyledAttributes(new int[]{
                R.attr.colorPrimary,
                R.attr.colorAccent,
                R.attr.colorControlNormal,
                R.attr.colorControlActivated,
                R.attr.colorControlHighlight
        });
        appCompatColorPrimary = ta.getColor(0, 0);
        appCompatColorAccent = ta.getColor(1, -1);
        appCompatColorControlNormal = ta.getColor(2, 0xff444444);
        appCompatColorControlActivated = ta.getColor(3, -1);
        appCompatColorControlHighlight = ta.getColor(4, -1);
        ta.recycle();

        // Second pass: with no AttributeSet, this reads the same styleable from the theme to fill
        // every value still at the sentinel, else the dp default.
        ta = getContext().obtainStyledAttributes(R.styleable.FixedTabStrip);

        if (lineThickness == NO_VALUE) {
            // With density 2.0, the 4 dp default becomes 8 px.
            lineThickness = ta.getDimensionPixelSize(R.styleable.FixedTabStrip_tabLineThickness, toDp(DEFAULT_LINE_THICKNESS_DP));
        }
        if (lineColor == NO_VALUE) {
            lineColor = ta.getColor(R.styleable.FixedTabStrip_tabLineColor, appCompatColorControlNormal);
        }

        if (min_horizontal_space == NO_VALUE) {
            min_horizontal_space = ta.getDimensionPixelSize(R.styleable.FixedTabStrip_tabMinHoriSpace, toDp(DEFAULT_HORIZONTAL_SPACE_DP));
        }

        if (min_vertical_space == NO_VALUE) {
            min_vertical_space = ta.getDimensionPixelSize(R.styleable.FixedTabStrip_tabMinVertSpace, toDp(DEFAULT_VERTICAL_SPACE_DP));
        }

        if (tabBottomPadding == NO_VALUE) {
            tabBottomPadding = ta.getDimensionPixelSize(R.styleable.FixedTabStrip_tabBottomPadding, toDp(DEFAULT_BOTTOM_PAD_DP));
        }

        ta.recycle();

        linePaint.setColor(lineColor);

        // A background set in the layout is kept; otherwise the strip gets the theme's primary
        // color.
        if (getBackground() == null) {
            setBackgroundColor(appCompatColorPrimary);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setBackgroundMaterial(View tab) {

        // Colors for the ripple, keyed on the tab's state.
        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.stateNotNeeded},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_selected},
                },
                new int[]{
                        appCompatColorControlNormal,
                        appCompatColorControlHighlight,
                        appCompatColorControlHighlight,
                }
        );

        // The ripple draws over a primary-colored ColorDrawable and uses a controlActivated
        // ColorDrawable as its mask.
        final RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, new ColorDrawable(appCompatColorPrimary), new ColorDrawable(appCompatColorControlActivated));

        tab.setBackground(rippleDrawable);

    }

    private int toDp(int val) {
        // Converts val dp to pixels for the current display, cut off to an int: 2 at density 1.5
        // gives 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, getResources().getDisplayMetrics());
    }

    private void setBackgroundNonMaterial(View tab) {
        final StateListDrawable stateListDrawable = new StateListDrawable();
        // Before Lollipop, the background is a state list of plain colors in place of a ripple.
        stateListDrawable.addState(new int[]{android.R.attr.stateNotNeeded}, new ColorDrawable(appCompatColorControlNormal));
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(appCompatColorControlHighlight));

        // setBackground needs API 16, so older versions use the deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            tab.setBackgroundDrawable(stateListDrawable);
        } else {
            tab.setBackground(stateListDrawable);
        }
    }

    @Override
    public void onClick(View v) {
        if (currentState != ViewPager.SCROLL_STATE_DRAGGING) {
            // The tag was set in updateData; reselected is checked before onPageSelected changes
            // currentPosition.
            final int position = (Integer) v.getTag();
            final boolean reselected = position == currentPosition;
            // Updates the strip's own selection before the listener is called; the strip does not
            // move the pager itself.
            onPageSelected(position);
            if (onTabClickListener != null) {
                if (reselected) {
                    onTabClickListener.onTabReselected(position);
                } else {
                    onTabClickListener.onTabSelected(position);
                }
            }
        }
    }

    /**
     * Tells a click on a new tab apart from a click on the tab already selected.
     */
    public interface OnTabClickListener {

        void onTabSelected(int position);

        void onTabReselected(int position);

    }

    /**
     * Optional extras a PagerAdapter can implement to add icons per page or show icons without
     * text.
     */
    public static interface AdapterTabExtras {

        int getIconResId(int position);

        boolean iconsOnly();

    }

    /**
     * Lets the strip be filled without a PagerAdapter: titles and count come from here as well.
     */
    public static interface TabStripAdapter extends AdapterTabExtras {
        CharSequence getPageTitle(int position);

        int getCount();

    }
}
