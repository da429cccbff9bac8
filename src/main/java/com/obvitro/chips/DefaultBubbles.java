package com.obvitro.chips;

import android.content.Context;
import android.graphics.Color;

/**
 * The bubble looks the app uses: background and text colours, corner radius and padding for a
 * text size.
 */
public class DefaultBubbles {

    public static final int GRAY_WHITE_TEXT = 0;
    public static final int WHITE_BLACK_TEXT = 1;

    /** A bubble look. */
    public static class Style {
        public final int background;
        public final int textColor;
        public final float radius;
        public final int padding;

        Style(int background, int textColor, float radius, int padding) {
            this.background = background;
            this.textColor = textColor;
            this.radius = radius;
            this.padding = padding;
        }
    }

    public static Style get(int type, Context context, int textSize) {
        int padding = textSize / 2;
        if (type == WHITE_BLACK_TEXT) return new Style(Color.WHITE, Color.BLACK, textSize / 2f, padding);
        return new Style(0xFF8A8A8A, Color.WHITE, textSize / 2f, padding);
    }
}
