/*
 * Settings text field for a new password: create masks what is typed, and error judges the entered
 * text.
 */
package com.obvitro.holders.settings;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.cybetor.obvitro.R;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;

/**
 * The new-password field; a password has at least six characters.
 */
@SubType("KEY_TYPE_PASSWORD_EDIT_TEXT")
@Layout(R.layout.holder_settings_edit_text)
public class SettingsPasswordEditTextHolder extends SettingsEditTextHolder {

    public SettingsPasswordEditTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        super.create();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected int error(String text) {
        // Returns 0 for no error, else a string resource: an empty text or six or more characters
        // pass, so "abcde" (five characters) gets the length message.
        return TextUtils.isEmpty(text) || text.length() >= 6 ? 0 : R.string.SignupEmailForm_dialog_password_length_message;
    }
}
