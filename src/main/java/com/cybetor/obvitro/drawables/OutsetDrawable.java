package com.cybetor.obvitro.drawables;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * A drawable with space around it: left, top, right and bottom margins in pixels.
 */
public class OutsetDrawable extends InsetDrawable {

    public OutsetDrawable(Drawable drawable, int left, int top, int right, int bottom) {
        super(drawable, left, top, right, bottom);
    }
}
