/*
 * Sets the shared settings text field to e-mail input, and reports an error when the e-mail
 * screen's rule rejects the text.
 */
package com.obvitro.holders.settings;

import android.text.InputType;
import android.view.View;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.SettingsEmailPassFragment;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;

/**
 * The e-mail field.
 */
@SubType("KEY_TYPE_EMAIL_EDIT_TEXT")
@Layout(R.layout.holder_settings_edit_text)
public class SettingsEmailEditTextHolder extends SettingsEditTextHolder {

    public SettingsEmailEditTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        super.create();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    protected int error(String text) {
        // A return of 0 accepts the text; any other value is a string id that the base class shows
        // as the field's error.
        return isValidEmail(text) ? 0 : R.string.SignupEmailForm_dialog_email_invalid_message;
    }

    /** The rule of the e-mail and password screen. */
    public static boolean isValidEmail(String email) {
        // Delegating to the e-mail screen keeps this field and that screen on one rule.
        return SettingsEmailPassFragment.isValidEmail(email);
    }
}
