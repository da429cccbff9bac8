/*
 * Turns a scroll offset in pixels into a toolbar background alpha between 0 and 255 and applies it
 * to a drawable. calculate() keeps the last alpha, so update() can reapply it to another drawable.
 */
package com.cybetor.obvitro.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cybetor.obvitro.utils.Tools;
import com.obvitro.filters.GeometryUtils;

public class ToolbarTransparencyController {

    private static final int VISIBILITY_THRESHOLD = Tools.dp2px(36);
    private int alpha = 0;
    private float headerSize;
    private float minSize;

    ToolbarTransparencyController(Context context, float headerSize, float minSize) {
        this.headerSize = headerSize;
        this.minSize = minSize;
    }

    void update(Drawable drawable) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    int calculate(Drawable drawable, int pixels) {
        // The offset is scaled from the range minSize to (headerSize minus a 36 dp threshold) onto
        // 1 to 0; the result is turned into 0–255 below.
        float percent = GeometryUtils.scale(pixels, minSize, headerSize - VISIBILITY_THRESHOLD, 1f, 0f);
        // The cast truncates, so a factor of 0.5 gives 127; values outside the range are then
        // clamped to 0 or 255.
        alpha = (int) (255 * percent);
        if (alpha > 255) {
            alpha = 255;
        } else if (alpha < 0) {
            alpha = 0;
        }
        update(drawable);
        return alpha;
    }
}
