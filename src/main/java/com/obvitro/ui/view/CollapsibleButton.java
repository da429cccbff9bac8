/*
 * A horizontal, centred LinearLayout that builds its own icon and text children in code; setState
 * toggles selection and hides the text, and the other setters pass through to the children.
 */
package com.obvitro.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of an icon and a text (follow, join). Active, it collapses to its icon and is
 * selected; inactive, it shows its text as well.
 */
public class CollapsibleButton extends LinearLayout {

    private final ImageView icon;
    private final TextView text;

    public CollapsibleButton(Context context) {
        // Delegates with null attrs to the two-argument constructor, which creates the children.
        this(context, null);
    }

    public CollapsibleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        text = new TextView(context);
        // The icon is added first, so it comes before the text.
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setState(boolean active) {
        // Selection is set on the whole layout, so a selector drawable can mark the active state.
        setSelected(active);
        text.setVisibility(active ? GONE : VISIBLE);
    }

    public void setVisibility(boolean visible) {
        // Calls View's int setVisibility; GONE also frees the button's space in the layout.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setText(CharSequence value) {
        text.setText(value);
    }

    public void setText(@StringRes int value) {
        text.setText(value);
    }

    public void setImageDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }
}
