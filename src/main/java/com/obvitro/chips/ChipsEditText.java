/*
 * Keeps chips as BubbleSpanImpl spans on the editable text and tracks one tag being typed through
 * manualStart. Every edit reaches changed through the text watcher. There, edited chips become
 * text again, a typed '#' starts manual mode, and a typed space or newline finishes it; otherwise
 * the query goes to the autocomplete. The class's own inserts and deletes set editing around them,
 * so changed ignores them.
 */
package com.obvitro.chips;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A caption whose tags are chips: "#word" typed (manual mode, from the '#' to a space or Done)
 * or picked from the autocomplete becomes one chip, at most maxBubbleCount of them. A chip that
 * is edited stops being a chip.
 */
public class ChipsEditText extends EditText implements TextView.OnEditorActionListener {

    public interface Listener {
        void onActionDone(boolean manualMode, String text);

        void onManualModeChanged(boolean manualMode);

        void onBubbleCountChanged();

        void onHashTyped(boolean manual);
    }

    /** Told what the user types in manual mode (the text after the '#'). */
    public interface AutocompleteListener {
        void onQueryChanged(String query);
    }

    private final ArrayList<Listener> listeners = new ArrayList<Listener>();
    private final GradientDrawable cursor = new GradientDrawable();
    private AutocompleteListener autocompleteListener;
    /**
     * No limit unless setMaxBubbleCount is called; the count is taken from the BubbleSpan spans in
     * the text each time it is asked.
     */
    private int maxBubbleCount = Integer.MAX_VALUE;
    /**
     * Index of the '#' that begins the tag being typed, or -1 outside manual mode.
     */
    private int manualStart = -1;
    /**
     * True while this class changes the text itself; the watcher's changed call returns at once
     * then.
     */
    private boolean editing;

    public ChipsEditText(Context context) {
        this(context, null);
    }

    public ChipsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A cursor shape 2 dp wide; on API 29 and above it becomes the text cursor, below that it
        // is made but never set.
        cursor.setSize((int) (2 * getResources().getDisplayMetrics().density), 1);
        if (Build.VERSION.SDK_INT >= 29) setTextCursorDrawable(cursor);
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                changed(s, start, count);
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });
        setOnEditorActionListener(this);
    }

    public GradientDrawable getCursorDrawable() {
        return cursor;
    }

    public void setMaxBubbleCount(int max) {
        maxBubbleCount = max;
    }

    public boolean canAddMoreBubbles() {
        return bubbleCount() < maxBubbleCount;
    }

    int bubbleCount() {
        // Spans are counted over the whole text, so chips that changed has turned back into text
        // no longer count.
        return getText().getSpans(0, getText().length(), BubbleSpan.class).length;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setAutocompleteListener(AutocompleteListener listener) {
        autocompleteListener = listener;
    }

    public boolean isManualMode() {
        return manualStart >= 0;
    }

    /** Inserts text at offset as a chip carrying data. */
    public void addBubble(String text, int offset, Object data) {
        // At the limit the call does nothing, and no text is inserted.
        if (!canAddMoreBubbles()) return;
        editing = true;
        getText().insert(offset, text);
        editing = false;
        makeChip(offset, offset + text.length(), true, data);
    }

    /** Makes the text from start to end one chip carrying data; notify tells the listeners. */
    public void makeChip(int start, int end, boolean notify, Object data) {
        if (start >= end || !canAddMoreBubbles()) return;
        TextPaint tp = new TextPaint(getPaint());
        // The bubble's maximum width is the view's inner width, e.g. 1080 minus 40 and 40 padding
        // gives 1000, or the screen width before layout has given a width; longer text is
        // ellipsized.
        AwesomeBubble bubble = new AwesomeBubble(getText().subSequence(start, end).toString(),
                getWidth() > 0 ? getWidth() - getPaddingLeft() - getPaddingRight() : getResources().getDisplayMetrics().widthPixels,
                DefaultBubbles.get(DefaultBubbles.GRAY_WHITE_TEXT, getContext(), (int) getTextSize()), tp);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the chip.
        getText().setSpan(new BubbleSpanImpl(bubble, data), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (notify) {
            for (Listener l : listeners) l.onBubbleCountChanged();
        }
    }

    /** Starts a tag at the cursor: a '#' is put there and what follows is the tag's text. */
    public void startManualMode() {
        int at = Math.max(getSelectionStart(), 0);
        // A space is added before the '#' after a non-space character; e.g. with the cursor at 3
        // after "cat", " #" is inserted and the '#' lands at 4, which is at + prefix.length() - 1.
        String prefix = at > 0 && getText().charAt(at - 1) != ' ' ? " #" : "#";
        editing = true;
        getText().insert(at, prefix);
        editing = false;
        setManualStart(at + prefix.length() - 1);
    }

    /** The autocomplete starts over with an empty query. */
    public void resetAutocompleList() {
        if (autocompleteListener != null) autocompleteListener.onQueryChanged("");
    }

    /** The text of the tag being typed, without its '#' ("" outside manual mode). */
    public String manualText() {
        if (!isManualMode()) return "";
        // The tag runs from just after the '#' to the cursor, both ends clamped to the text
        // length; a cursor at or before the '#' gives "".
        int end = Math.max(getSelectionEnd(), manualStart + 1);
        return getText().subSequence(Math.min(manualStart + 1, getText().length()), Math.min(end, getText().length())).toString();
    }

    /** Ends the tag being typed: its text (or the given one instead) becomes a chip. */
    public void finishManualMode(String replacement) {
        if (!isManualMode()) return;
        // The tag ends at the cursor, at least one past the '#'; manual mode is left before the
        // text changes, so listeners hear of it first.
        int start = manualStart, end = Math.max(getSelectionEnd(), start + 1);
        setManualStart(-1);
        editing = true;
        if (replacement != null) getText().replace(start, end, "#" + replacement);
        // With a replacement, the end covers the '#' plus it; e.g. start 4 and "dog" give end 8.
        end = replacement != null ? start + 1 + replacement.length() : end;
        // A '#' with no text after it is deleted instead of becoming a chip.
        if (end > start + 1) {
            // A space is put after the chip unless one is already there, and the cursor moves past
            // it.
            if (end >= getText().length() || getText().charAt(end) != ' ') getText().insert(end, " ");
            makeChip(start, end, true, "tag_manual");
            setSelection(Math.min(end + 1, getText().length()));
        } else {
            getText().delete(start, end);
        }
        editing = false;
    }

    /**
     * Listeners hear of the mode only when it flips, and onHashTyped only on entering it; the
     * autocomplete is reset on every call.
     */
    private void setManualStart(int start) {
        boolean was = isManualMode();
        manualStart = start;
        if (was != isManualMode()) {
            for (Listener l : listeners) l.onManualModeChanged(isManualMode());
            if (isManualMode()) {
                for (Listener l : listeners) l.onHashTyped(true);
            }
        }
        resetAutocompleList();
    }

    public SpannableString snapshot() {
        return new SpannableString(getText());
    }

    public void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void showKeyboard() {
        requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false, here and after handling Done, lets the TextView's default editor-action
        // handling run as well.
        if (actionId != EditorInfo.IME_ACTION_DONE) return false;
        boolean manual = isManualMode();
        // An open tag is finished before the listeners get the text, and manual tells them whether
        // one was open.
        finishManualMode(null);
        for (Listener l : listeners) l.onActionDone(manual, getText().toString());
        return false;
    }

    private void changed(CharSequence s, int start, int count) {
        if (editing) return;
        // a chip that is edited is text again
        boolean dropped = false;
        // Only chips touching the changed range are checked; one is dropped only when its text no
        // longer equals the text its bubble was made from.
        for (BubbleSpanImpl span : getText().getSpans(start, start + count, BubbleSpanImpl.class)) {
            int from = getText().getSpanStart(span), to = getText().getSpanEnd(span);
            if (!span.bubble.source.equals(getText().subSequence(from, to).toString())) {
                getText().removeSpan(span);
                dropped = true;
            }
        }
        if (dropped) {
            for (Listener l : listeners) l.onBubbleCountChanged();
        }
        // A single typed '#' starts manual mode, unless the chip limit is reached.
        if (count == 1 && s.charAt(start) == '#' && !isManualMode() && canAddMoreBubbles()) {
            setManualStart(start);
        } else if (isManualMode() && start > manualStart && count == 1 && (s.charAt(start) == ' ' || s.charAt(start) == '\n')) {
            final int end = start;
            post(new Runnable() {
                @Override public void run() {
                    editing = true;
                    getText().delete(end, end + 1);
                    setSelection(end);
                    editing = false;
                    finishManualMode(null);
                }
            });
        } else if (isManualMode() && (start < manualStart || getText().length() <= manualStart || getText().charAt(manualStart) != '#')) {
            setManualStart(-1);
        } else if (isManualMode() && autocompleteListener != null) {
            // Any other edit inside the tag sends the current tag text as the query.
            autocompleteListener.onQueryChanged(manualText());
        }
    }
}
