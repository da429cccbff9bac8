/*
 * Adds an optional end icon to an AppCompat text field; for password fields a tap on the icon
 * switches between hidden and visible text by rewriting the input type while keeping the cursor.
 */
package com.obvitro.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A text field with an icon at its end. For a password field the icon shows and hides the
 * password.
 */
public class IconEditText extends AppCompatEditText {

    private boolean passwordInput;
    /**
     * Starts hidden and goes back to hidden whenever setPasswordInput is called.
     */
    private boolean passwordShown;

    public IconEditText(Context context) {
        super(context);
    }

    public IconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconVisible(boolean visible) {
        Drawable icon = visible ? getResources().getDrawable(android.R.drawable.ic_menu_view) : null;
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first.
        if (icon != null) icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], icon, d[3]);
    }

    public void setPasswordInput(boolean passwordInput) {
        this.passwordInput = passwordInput;
        passwordShown = false;
        applyInputType();
    }

    private void applyInputType() {
        // Changing the input type may move the cursor, so its end is saved and restored, clamped
        // to the text length; -1 means no selection.
        int selection = getSelectionEnd();
        setInputType(InputType.TYPE_CLASS_TEXT | (passwordInput && !passwordShown
                ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        if (selection >= 0) setSelection(Math.min(selection, length()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable icon = getCompoundDrawables()[2];
        if (passwordInput && icon != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - icon.getBounds().width()) {
            passwordShown = !passwordShown;
            applyInputType();
            // The release is consumed, so the EditText itself doesn't handle it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
