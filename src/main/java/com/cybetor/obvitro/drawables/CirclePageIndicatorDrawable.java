/*
 * Draws a horizontal row of equally spaced circles centred in its bounds, and colours them
 * according to the drawable's level. As a ViewPager page-change listener, selecting a page sets
 * the level to that page index, which triggers onLevelChange and a redraw. Without fillLevels only
 * the circle at the level uses the selected paint. With fillLevels every circle up to and
 * including it does.
 */
package com.cybetor.obvitro.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

public class CirclePageIndicatorDrawable extends Drawable implements ViewPager.OnPageChangeListener {
	private final float size, offset, totalSize;
	private final Paint selected, unselected;
	private final int maxLevel;
	private final boolean fillLevels;

	public CirclePageIndicatorDrawable(Context context, int diameterDp, int spacingDp, int levels, int selectedColor, int unselectedColor, boolean fillLevels) {
		maxLevel = levels;
		size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) diameterDp, context.getResources().getDisplayMetrics());
		offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) spacingDp, context.getResources().getDisplayMetrics());
		// Width of the whole row: n diameters plus n-1 gaps. For example, 3 levels of 8px with 4px
		// spacing gives 24 + 8 = 32px.
		totalSize = maxLevel * size + (maxLevel * offset - offset);

		selected = new Paint(Paint.ANTI_ALIAS_FLAG);
		selected.setStyle(Paint.Style.FILL_AND_STROKE);
		// getColor resolves a colour resource, so both colour arguments are resource ids rather
		// than ARGB values.
		selected.setColor(context.getResources().getColor(selectedColor));

		unselected = new Paint(Paint.ANTI_ALIAS_FLAG);
		unselected.setStyle(Paint.Style.FILL_AND_STROKE);
		unselected.setColor(context.getResources().getColor(unselectedColor));

		this.fillLevels = fillLevels;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Starts at the centre of the leftmost circle: the bounds centre, minus half the row, plus
		// one radius. With centre 50, row 32 and diameter 8, x starts at 38, and later circles sit
		// at 50 and 62.
		float x = bounds.exactCenterX() - totalSize / 2f + size / 2f;
		float y = bounds.exactCenterY();

		for (int i = 0; i < maxLevel; i++) {
			// A level outside 0..maxLevel-1 selects nothing without fillLevels. With fillLevels, a
			// level past the end selects every circle.
			Paint p = fillLevels ? (i <= getLevel() ? selected : unselected) : (i == getLevel() ? selected : unselected);
			canvas.drawCircle(x, y, size / 2f, p);

			x += size + offset;
		}
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public int getIntrinsicHeight() {
		return (int) size;
	}

	@Override
	public int getIntrinsicWidth() {
		return (int) totalSize;
	}

	@Override
	protected boolean onLevelChange(int level) {
		// invalidateSelf asks the drawable's callback to redraw, and returning true reports that
		// the appearance changed.
		invalidateSelf();

		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setLevel(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
