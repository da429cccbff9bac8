/*
 * setText remembers the full text, except when the change comes from the cut itself, which sets
 * cutting around its own super.setText. onMeasure measures normally, then, when a line limit is
 * set, lays out the full text in a StaticLayout. If that needs more lines, it shortens the text
 * until the text, a space and the more text fit. It records both heights in a LayoutBuild and
 * measures again. onTouchEvent reports a tap when down and up land on the same BubbleSpan.
 */
package com.obvitro.chips;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text view whose bubbles (BubbleSpans) can be tapped, and which can cut its text to a number of
 * lines ending with a "more" text.
 */
public class ChipsTextView extends TextView {

    public interface OnBubbleClickedListener {
        void onBubbleClicked(android.view.View view, BubbleSpan bubbleSpan);
    }

    private OnBubbleClickedListener listener;
    /**
     * The bubble under the last ACTION_DOWN; cleared on up and cancel.
     */
    private BubbleSpan touched;
    /**
     * Line limit; 0 or less means the text is never cut.
     */
    private int cutLines;
    private CharSequence more;
    /**
     * The text last given from outside; every cut text is built from it.
     */
    private CharSequence fullText;
    private LayoutBuild layoutBuild;
    private boolean cutting;

    public ChipsTextView(Context context) {
        super(context);
    }

    public ChipsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnBubbleClickedListener(OnBubbleClickedListener listener) {
        this.listener = listener;
    }

    /** Takes size, colour and typeface of the paint. */
    public void setTextPaint(TextPaint tp) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, tp.getTextSize());
        setTextColor(tp.getColor());
        setTypeface(tp.getTypeface());
    }

    /** Line height as a multiple of the font's, extra spacing kept. */
    public void setLineSpacing(float multiplier) {
        setLineSpacing(getLineSpacingExtra(), multiplier);
    }

    /** At most lines lines; a longer text is cut and ends with more. */
    public void setMaxLines(int lines, CharSequence more) {
        this.cutLines = lines;
        this.more = more;
        requestLayout();
    }

    /** Shows the whole text again after a cut (setMaxLines); it appears at once. */
    public void expand(boolean animate) {
        cutLines = 0;
        // setText stores the text as full again, and with cutLines at 0 the next onMeasure leaves
        // it whole.
        if (fullText != null) setText(fullText);
    }

    public LayoutBuild getLayoutBuild() {
        return layoutBuild;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!cutting) fullText = text;
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // No cut without a limit, a text and a positive inner width; layoutBuild then keeps
        // whatever value it had.
        if (cutLines <= 0 || fullText == null || width <= 0) return;
        StaticLayout full = new StaticLayout(fullText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
        // A text that fits gets a LayoutBuild with expansion 0, and a cut text left from before is
        // replaced by the full one and measured again.
        if (full.getLineCount() <= cutLines) {
            layoutBuild = new LayoutBuild(full.getHeight(), full.getHeight());
            if (!TextUtils.equals(getText(), fullText)) {
                setText(fullText);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            return;
        }
        // drop characters from the end of the last kept line until the "more" text fits on it
        int end = full.getLineEnd(cutLines - 1);
        SpannableStringBuilder cut;
        StaticLayout l;
        do {
            end = Math.max(0, end - 1);
            cut = new SpannableStringBuilder(fullText.subSequence(0, end)).append(' ').append(more);
            l = new StaticLayout(cut, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), false);
        } while (end > 0 && l.getLineCount() > cutLines);
        layoutBuild = new LayoutBuild(full.getHeight(), l.getHeight());
        // cutting keeps the overridden setText from taking the cut text as the new full text.
        cutting = true;
        super.setText(cut, BufferType.SPANNABLE);
        cutting = false;
        // Measuring again sizes the view to the cut text rather than the full one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || !(getText() instanceof Spanned) || getLayout() == null) return super.onTouchEvent(event);
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        // The touch point, with padding taken off and scroll added, is turned into a text offset
        // through the layout's line and horizontal position.
        int off = getLayout().getOffsetForHorizontal(getLayout().getLineForVertical(y), x);
        BubbleSpan[] spans = ((Spanned) getText()).getSpans(off, off, BubbleSpan.class);
        // Only the first span found at that offset is used.
        BubbleSpan at = spans.length > 0 ? spans[0] : null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = at;
                // Taking the down event on a bubble makes sure the matching up event reaches this
                // view.
                if (at != null) return true;
                break;
            case MotionEvent.ACTION_UP:
                BubbleSpan tapped = touched;
                touched = null;
                // A tap counts only when up lands on the same span as down; otherwise the event
                // goes on to the normal TextView handling.
                if (tapped != null && tapped == at) {
                    listener.onBubbleClicked(this, tapped);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touched = null;
                break;
        }
        return super.onTouchEvent(event);
    }
}
