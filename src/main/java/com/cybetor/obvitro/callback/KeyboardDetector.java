package com.cybetor.obvitro.callback;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells its listener when the soft keyboard shows or hides over a view: the keyboard counts as
 * shown when the visible part of the window is more than MIN_KEYBOARD_DP shorter than the view's
 * root.
 */
public class KeyboardDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    static final int MIN_KEYBOARD_DP = 100;

    public interface KeyboardListener {
        void onKeyboardShow(int height);

        void onKeyboardHide(int height);
    }

    /** Posted on a bus by screens that pass the keyboard state on. */
    public static class Event {
        public final int height;
        public final boolean isShown;

        public Event(int height, boolean isShown) {
            this.height = height;
            this.isShown = isShown;
        }
    }

    private KeyboardListener listener;
    private View view;
    private boolean shown;

    public KeyboardDetector() {
    }

    public KeyboardDetector(KeyboardListener listener) {
        this.listener = listener;
    }

    public void attachToView(View view, KeyboardListener listener) {
        this.listener = listener;
        attachToView(view);
    }

    public void attachToView(View view) {
        detachFromView();
        this.view = view;
        if (view != null) view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void detachFromView() {
        if (view != null) view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        view = null;
    }

    public boolean isKeyboardShown() {
        return shown;
    }

    @Override public void onGlobalLayout() {
        if (view == null) return;
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        int height = view.getRootView().getHeight() - visible.height();
        boolean nowShown = height > MIN_KEYBOARD_DP * view.getResources().getDisplayMetrics().density;
        if (nowShown == shown || listener == null) {
            shown = nowShown;
            return;
        }
        shown = nowShown;
        if (shown) listener.onKeyboardShow(height);
        else listener.onKeyboardHide(height);
    }
}
