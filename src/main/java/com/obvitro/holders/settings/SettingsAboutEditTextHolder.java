/*
 * Sets the shared settings text field to multi-line free text with sentence capitals, and never
 * reports an error.
 */
package com.obvitro.holders.settings;

import android.text.InputType;
import android.view.View;

import com.cybetor.obvitro.R;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;

/**
 * The about-you field; any text.
 */
@SubType("KEY_TYPE_ABOUT_YOU_EDIT_TEXT")
@Layout(R.layout.holder_settings_edit_text)
public class SettingsAboutEditTextHolder extends SettingsEditTextHolder {

    public SettingsAboutEditTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        super.create();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    @Override
    protected int error(String text) {
        // Zero means no error, so any text is accepted, even empty text, and setError is cleared.
        return 0;
    }
}
