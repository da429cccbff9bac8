package com.obvitro.chips;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * A bubble look made from the app's own resources: its background drawable (a plain colour is
 * taken as it is, a picture is drawn as light grey), text size, text colour and padding.
 */
public class BubbleStyle extends DefaultBubbles.Style {

    public final int textSize;

    public BubbleStyle(Drawable background, Drawable pressed, int textSize, int textColor, int pressedTextColor, int padding) {
        super(background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0xFFE6E6E6,
                textColor, textSize / 2f, padding);
        this.textSize = textSize;
    }
}
