/*
 * An AppCompatButton that adds nothing; its two constructors pass through for creation in code or
 * from XML.
 */
package com.obvitro.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The call-to-action button of info cards.
 */
public class FallbackButton extends AppCompatButton {

    public FallbackButton(Context context) {
        super(context);
    }

    public FallbackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
