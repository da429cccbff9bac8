/*
 * An AppCompatImageView with no behaviour of its own; its three constructors pass straight to the
 * parent, so it can be inflated from XML with or without a style attribute.
 */
package com.obvitro.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The image view of the photo, avatar and card layouts.
 */
public class AdvImageView extends AppCompatImageView {

    public AdvImageView(Context context) {
        super(context);
    }

    public AdvImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
