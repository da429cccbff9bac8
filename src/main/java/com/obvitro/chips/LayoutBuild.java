package com.obvitro.chips;

/**
 * How a ChipsTextView cut to its line limit was laid out: the height its whole text would take
 * beyond the cut one.
 */
public class LayoutBuild {

    private final int fullHeight;
    private final int croppedHeight;

    LayoutBuild(int fullHeight, int croppedHeight) {
        this.fullHeight = fullHeight;
        this.croppedHeight = croppedHeight;
    }

    /** Pixels the text grows by when shown whole; 0 or less when nothing was cut. */
    public int expansionHeight() {
        return fullHeight - croppedHeight;
    }
}
