/*
 * Sets the shared settings text field to nickname input without suggestions, and checks the text
 * against a pattern of URL characters.
 */
package com.obvitro.holders.settings;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.cybetor.obvitro.R;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;

/**
 * The nickname field; a nickname is not empty and fits in a URL.
 */
@SubType("KEY_TYPE_HANDLE_EDIT_TEXT")
@Layout(R.layout.holder_settings_edit_text)
public class SettingsHandleEditTextHolder extends SettingsEditTextHolder {

    public SettingsHandleEditTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        super.create();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    protected int error(String text) {
        return isValidUserhandle(text) ? 0 : R.string.SignupEmailForm_dialog_email_invalid_nickname;
    }

    public static boolean isValidUserhandle(String handle) {
        // matches needs the whole string to fit: any run of allowed characters, then a final one
        // outside "?!:,.;". For example, "ann_1" passes, while "ann." and "a b" fail.
        return !TextUtils.isEmpty(handle) && handle.matches("^[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
    }
}
