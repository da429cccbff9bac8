/*
 * A shared LinkMovementMethod that marks the BetterClickableSpan under the finger as pressed on
 * touch down and selects its text, then clears both on up or cancel. The pressed span is kept in a
 * field between events. Every event is still passed to LinkMovementMethod, which handles the click
 * itself.
 */
package com.cybetor.obvitro.callback;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod that shows a BetterClickableSpan pressed while a finger is on it.
 */
public class BetterLinkMovementMethod extends LinkMovementMethod {

    /**
     * A single instance is created lazily without locking, so every TextView that uses it shares
     * the pressed field.
     */
    private static BetterLinkMovementMethod instance;
    private BetterClickableSpan pressed;

    public static BetterLinkMovementMethod getInstance() {
        if (instance == null) instance = new BetterLinkMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The touch point is moved into layout coordinates by subtracting padding and adding
            // scroll, then turned into the character offset under the finger.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = widget.getLayout().getLineForVertical(y);
            int off = widget.getLayout().getOffsetForHorizontal(line, x);
            BetterClickableSpan[] spans = buffer.getSpans(off, off, BetterClickableSpan.class);
            if (spans.length > 0) {
                // When several spans lie at that offset, the first one returned is the one shown
                // as pressed.
                pressed = spans[0];
                pressed.setPressed(true);
                Selection.setSelection(buffer, buffer.getSpanStart(pressed), buffer.getSpanEnd(pressed));
            }
        }
        else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pressed != null) {
            // Only a span pressed here is released; move events between down and up change
            // nothing.
            pressed.setPressed(false);
            pressed = null;
            Selection.removeSelection(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
