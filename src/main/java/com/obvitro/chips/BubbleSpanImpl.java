/*
 * Stands in for the characters of its range. getSize reports the bubble's width as the span's
 * advance, and draw hands the line position to the bubble. Neither uses the covered text or the
 * paint passed in.
 */
package com.obvitro.chips;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/** A chip drawn by its {@link AwesomeBubble} in place of the text it covers. */
public class BubbleSpanImpl extends ReplacementSpan implements BubbleSpan {

    final AwesomeBubble bubble;
    private Object data;

    public BubbleSpanImpl(AwesomeBubble bubble) {
        this.bubble = bubble;
    }

    public BubbleSpanImpl(AwesomeBubble bubble, Object data) {
        this(bubble);
        this.data = data;
    }

    @Override public Object data() {
        return data;
    }

    @Override public void setData(Object data) {
        this.data = data;
    }

    @Override public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Filling fm with the paint's own metrics keeps the line height that of plain text, so the
        // bubble does not change it.
        if (fm != null) paint.getFontMetricsInt(fm);
        return bubble.getWidth();
    }

    @Override public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        bubble.draw(canvas, x, top, y, bottom);
    }
}
