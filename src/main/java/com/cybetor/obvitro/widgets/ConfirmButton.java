package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The text button shown as a menu item's action view (menu_confirm_button, menu_collections):
 * "done" and "save" in the toolbar.
 */
public class ConfirmButton extends Button {

    public ConfirmButton(Context context) {
        super(context);
    }

    public ConfirmButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
