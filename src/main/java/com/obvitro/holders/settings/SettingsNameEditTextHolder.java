/*
 * Sets the shared settings text field to person-name input, and accepts any text that is not
 * empty.
 */
package com.obvitro.holders.settings;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.cybetor.obvitro.R;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;

/**
 * The full-name field; a name may not be empty.
 */
@SubType("KEY_TYPE_NAME_EDIT_TEXT")
@Layout(R.layout.holder_settings_edit_text)
public class SettingsNameEditTextHolder extends SettingsEditTextHolder {

    public SettingsNameEditTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        super.create();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
    }

    @Override
    protected int error(String text) {
        return isValidName(text) ? 0 : R.string.SignupEmailForm_dialog_name_invalid_message;
    }

    public static boolean isValidName(String name) {
        // TextUtils.isEmpty treats null and "" alike, so whitespace such as " " still passes.
        return !TextUtils.isEmpty(name);
    }
}
