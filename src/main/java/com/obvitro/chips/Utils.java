package com.obvitro.chips;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

/** Text with chips turned back into plain text, and what kind of caption it is. */
public class Utils {

    /** How a chip of a span class is written out in plain text. */
    public interface FlatteningFactory {
        String out(String sourceText, Object span);

        void afterReplaced(int start, int end, String text, Object span);
    }

    /**
     * The view's text with every span of a class in factories replaced by what its factory writes
     * for the text it covers; other text stays as it is.
     */
    public static String flatten(TextView view, Map<Class<?>, FlatteningFactory> factories) {
        SpannableStringBuilder text = new SpannableStringBuilder(view.getText());
        for (Map.Entry<Class<?>, FlatteningFactory> entry : factories.entrySet()) {
            Object[] spans = text.getSpans(0, text.length(), entry.getKey());
            Arrays.sort(spans, new Comparator<Object>() {
                @Override public int compare(Object a, Object b) {
                    return text.getSpanStart(b) - text.getSpanStart(a);
                }
            });
            for (Object span : spans) {
                int start = text.getSpanStart(span), end = text.getSpanEnd(span);
                String out = entry.getValue().out(text.subSequence(start, end).toString(), span);
                text.removeSpan(span);
                text.replace(start, end, out);
                entry.getValue().afterReplaced(start, start + out.length(), out, span);
            }
        }
        return text.toString();
    }

    /** "empty", "tags", "text" or "text_tags": whether the caption has chips and other text. */
    public static String tag_setup(Spannable caption) {
        if (caption == null || caption.length() == 0) return "empty";
        SpannableStringBuilder rest = new SpannableStringBuilder(caption);
        BubbleSpan[] chips = rest.getSpans(0, rest.length(), BubbleSpan.class);
        for (BubbleSpan chip : chips) rest.replace(rest.getSpanStart(chip), rest.getSpanEnd(chip), "");
        boolean hasText = !TextUtils.isEmpty(rest.toString().trim());
        if (chips.length == 0) return hasText ? "text" : "empty";
        return hasText ? "text_tags" : "tags";
    }

    /**
     * Covers text[start, end) of s with a bubble of the text, at most maxWidth wide, holding data.
     * Without a paint the text size is the style's (a default style's radius is half its size).
     */
    public static void bubblify(Spannable s, String text, int start, int end, int maxWidth,
                                DefaultBubbles.Style style, TextPaint tp, Object data) {
        if (tp == null) {
            tp = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            tp.setTextSize(style instanceof BubbleStyle ? ((BubbleStyle) style).textSize : style.radius * 2);
        }
        s.setSpan(new BubbleSpanImpl(new AwesomeBubble(text, maxWidth, style, tp), data), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Makes s[start, end) tappable text in color (pressedColor while pressed) carrying data, so a
     * tap reaches the ChipsTextView's OnBubbleClickedListener like a chip's does.
     */
    public static void tapify(Spannable s, int start, int end, int color, int pressedColor, Object data) {
        s.setSpan(new TapSpan(color, pressedColor, data), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static class TapSpan extends CharacterStyle implements BubbleSpan {
        private final int color;
        private final int pressedColor;
        private Object data;
        public boolean pressed;

        public TapSpan(int color, int pressedColor, Object data) {
            this.color = color;
            this.pressedColor = pressedColor;
            this.data = data;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(pressed ? pressedColor : color);
        }

        @Override
        public Object data() {
            return data;
        }

        @Override
        public void setData(Object data) {
            this.data = data;
        }
    }
}
