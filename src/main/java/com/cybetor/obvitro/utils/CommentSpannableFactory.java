/*
 * Turns a comment's message into a SpannableStringBuilder in two passes. The first copies the
 * message piece by piece and hands each @mention to the subclass as its own small builder. The
 * second scans the finished text for web URLs and lets the subclass span each one by its offsets.
 */
package com.cybetor.obvitro.utils;

import android.text.SpannableStringBuilder;
import android.util.Patterns;

import com.obvitro.sdk.Comment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a comment's text with its @mentions and links made into spans; the subclass decides
 * what a span does.
 */
public abstract class CommentSpannableFactory {

    private static final Pattern MENTION = Pattern.compile("@([A-Za-z0-9_.]+)");

    /** mentionedUserSpan holds just "@nickname". */
    protected abstract void onSetMentionSpan(SpannableStringBuilder mentionedUserSpan, String nickname);

    protected abstract void onSetUrlSpan(SpannableStringBuilder text, String url, int start, int end);

    public CharSequence build(Comment comment) {
        String message = comment.message == null ? "" : comment.message;
        SpannableStringBuilder text = new SpannableStringBuilder();
        Matcher m = MENTION.matcher(message);
        int last = 0;
        while (m.find()) {
            text.append(message, last, m.start());
            SpannableStringBuilder mention = new SpannableStringBuilder(m.group());
            onSetMentionSpan(mention, m.group(1));
            text.append(mention);
            last = m.end();
        }
        // Copies the tail after the last mention, or the whole message when nothing matched; a
        // null message gives an empty builder.
        text.append(message, last, message.length());

        // URLs are matched on the built text, so start and end index into text, not into message.
        Matcher url = Patterns.WEB_URL.matcher(text.toString());
        while (url.find()) {
            onSetUrlSpan(text, url.group(), url.start(), url.end());
        }
        return text;
    }
}
