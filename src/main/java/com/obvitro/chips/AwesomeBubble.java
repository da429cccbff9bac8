package com.obvitro.chips;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * The picture of one bubble: its text (ellipsized to fit maxWidth) on a rounded rectangle of the
 * style's colour.
 */
public class AwesomeBubble {

    final String source;
    final String text;
    final DefaultBubbles.Style style;
    final TextPaint paint;
    final int width;

    public AwesomeBubble(String text, int maxWidth, DefaultBubbles.Style style, TextPaint tp) {
        this.source = text;
        this.style = style;
        this.paint = new TextPaint(tp);
        this.text = TextUtils.ellipsize(text, paint, Math.max(0, maxWidth - 2 * style.padding), TextUtils.TruncateAt.END).toString();
        this.width = (int) Math.ceil(paint.measureText(this.text)) + 2 * style.padding;
    }

    public int getWidth() {
        return width;
    }

    /** Draws the bubble with its left edge at x around the text's baseline y. */
    public void draw(Canvas canvas, float x, int top, int y, int bottom) {
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(style.background);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawRoundRect(new RectF(x, y + fm.ascent, x + width, y + fm.descent), style.radius, style.radius, background);
        paint.setColor(style.textColor);
        canvas.drawText(text, x + style.padding, y, paint);
    }
}
