/*
 * Sets the shared settings text field to hidden password input, and flags it unless it equals the
 * item's password.
 */
package com.obvitro.holders.settings;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.cybetor.obvitro.R;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;

/**
 * The repeated password; it must match the password field (the item's password).
 */
@SubType("KEY_TYPE_CONFIRM_PASSWORD_EDIT_TEXT")
@Layout(R.layout.holder_settings_edit_text)
public class SettingsConfirmPasswordEditTextHolder extends SettingsEditTextHolder {

    public SettingsConfirmPasswordEditTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        super.create();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected int error(String text) {
        // Empty and null count as equal, so an empty field passes when the item has no password.
        // For example, "abc" against "abc" gives 0, while "abd" or "" against "abc" gives the
        // message.
        return TextUtils.equals(TextUtils.isEmpty(text) ? null : text, TextUtils.isEmpty(data.password) ? null : data.password) ? 0 : R.string.EditProfile_dialog_password_incorrect_message;
    }
}
