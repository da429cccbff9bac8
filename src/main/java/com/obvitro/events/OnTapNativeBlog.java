package com.obvitro.events;

import android.view.View;

import com.cybetor.obvitro.bus.OnTap;

/**
 * A tap in a native blog post: its author (action 2, a User) or one of its tags (action 5, the
 * tag's text).
 */
public class OnTapNativeBlog extends OnTap<Object> {

    public OnTapNativeBlog(Object data, View view, int action) {
        super(data, view, action);
    }
}
