/*
 * A ClickableSpan that forwards clicks to a listener and paints its text in one colour, or in
 * another while it is pressed. A helper also links the e-mail and web addresses in a text. The
 * pressed flag is set from outside through setPressed, and updateDrawState reads it each time the
 * text is drawn. createUrlEmailLinks runs the e-mail pattern before the web pattern, so link
 * settles overlaps against spans that are already placed.
 */
package com.cybetor.obvitro.callback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import java.util.regex.Matcher;

/**
 * A tappable part of a text with its own colour, and another colour while it is pressed. A colour
 * of -1 keeps the text's colour.
 */
public class BetterClickableSpan extends ClickableSpan {

    private final View.OnClickListener listener;
    private final int color;
    private final int pressedColor;
    private final boolean underline;
    /**
     * Setting this only changes the colour on the next draw; nothing here asks for a redraw.
     */
    private boolean pressed;

    public BetterClickableSpan(View.OnClickListener listener, int color, int pressedColor) {
        this(listener, color, pressedColor, false);
    }

    public BetterClickableSpan(View.OnClickListener listener, int color, int pressedColor, boolean underline) {
        this.listener = listener;
        this.color = color;
        this.pressedColor = pressedColor;
        this.underline = underline;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void onClick(View widget) {
        // A null listener still draws the span as a link, but a click on it does nothing.
        if (listener != null) listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        int c = pressed ? pressedColor : color;
        if (c != -1) paint.setColor(c);
        // Underline is always set from the flag, so a span made without it removes any underline
        // the paint already had.
        paint.setUnderlineText(underline);
    }

    /**
     * The text with its web addresses and e-mail addresses opening in the browser and mail app.
     */
    public static SpannableString createUrlEmailLinks(final Context context, CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        // E-mail addresses go first because the web pattern can match the domain part of an
        // address; that shorter match then lies inside the e-mail span and is skipped.
        link(context, spannable, Patterns.EMAIL_ADDRESS.matcher(text), true);
        link(context, spannable, Patterns.WEB_URL.matcher(text), false);
        return spannable;
    }

    private static void link(final Context context, SpannableString spannable, Matcher matcher, final boolean email) {
        while (matcher.find()) {
            // A match that a longer link covers is left to it; links lying inside the match give way.
            BetterClickableSpan[] overlapping = spannable.getSpans(matcher.start(), matcher.end(), BetterClickableSpan.class);
            boolean covered = false;
            for (BetterClickableSpan span : overlapping) {
                // A span that starts before or ends after the match counts as covering it. For
                // example, a web match over 2..15 is skipped when an e-mail span covers 0..15.
                covered |= spannable.getSpanStart(span) < matcher.start() || spannable.getSpanEnd(span) > matcher.end();
            }
            if (covered) continue;
            for (BetterClickableSpan span : overlapping) {
                spannable.removeSpan(span);
            }
            String found = matcher.group();
            final String uri = email ? "mailto:" + found : (found.contains("://") ? found : "http://" + found);
            spannable.setSpan(new BetterClickableSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(email ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, Uri.parse(uri));
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start when context is not an
                    // Activity, such as an application context.
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }, -1, -1, true), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
