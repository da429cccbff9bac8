/*
 * Holds one view at a time and, for a ViewPager or RecyclerView, adds a listener that hides the
 * soft keyboard as soon as the user starts dragging it. attach detaches the previous view first,
 * so the listeners never stay on two views. detach removes them and clears the field. Views of
 * other types are kept but get no listener.
 */
package com.cybetor.obvitro.callback;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard when the attached pager or recycler starts to scroll.
 */
public class HideKeyboardOnScroll {

    /**
     * The view whose context and window token hideKeyboard uses; null after detach.
     */
    private View view;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the start of a drag hides the keyboard; the settling and idle states leave it
            // alone.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) hideKeyboard();
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) hideKeyboard();
        }
    };

    public void attach(View view) {
        // Detaching first takes the listener off the old view before the new one is stored.
        detach();
        this.view = view;
        if (view instanceof ViewPager) {
            ((ViewPager) view).addOnPageChangeListener(pageListener);
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).addOnScrollListener(scrollListener);
        }
    }

    public void detach() {
        if (view instanceof ViewPager) {
            ((ViewPager) view).removeOnPageChangeListener(pageListener);
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).removeOnScrollListener(scrollListener);
        }
        view = null;
    }

    private void hideKeyboard() {
        // detach removes the listeners before it clears view, so view is set whenever a listener
        // calls this.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null manager leaves the keyboard as it is.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
