/*
 * Draws a wrapped icon and, while the level is above 0, a red badge in its top-right corner
 * holding the level as white bold text, "99+" past 99. draw reads getLevel() each time and a level
 * change only invalidates, so setLevel is how the count gets updated. Alpha reaches the wrapped
 * drawable and both badge paints.
 */
package com.cybetor.obvitro.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.cybetor.obvitro.utils.Tools;

/**
 * The news icon with the unread count, the drawable's level, as a badge in its top right corner
 * (none at level 0).
 */
public class NewsDrawable extends DrawableWrapper {

    private final Paint badge = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NewsDrawable(Context context, Drawable icon) {
        super(icon);
        badge.setColor(Color.RED);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(Tools.sp2px(9));
        text.setFakeBoldText(true);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int count = getLevel();
        if (count <= 0) return;
        Rect b = getBounds();
        // The radius is a quarter of the longer side: 48x48 bounds give r = 12, a circle centered
        // at (right-12, top+12) that fills the top-right quarter.
        float r = Math.max(b.width(), b.height()) / 4f;
        float cx = b.right - r, cy = b.top + r;
        canvas.drawCircle(cx, cy, r, badge);
        String label = count > 99 ? "99+" : String.valueOf(count);
        // ascent is negative, so subtracting half of descent+ascent lowers the baseline until the
        // glyphs sit centered on cy.
        canvas.drawText(label, cx, cy - (text.descent() + text.ascent()) / 2, text);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        badge.setAlpha(alpha);
        text.setAlpha(alpha);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
