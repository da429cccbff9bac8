/*
 * A settings row built on SettingsRowHolder, with its title text made smaller.
 */
package com.obvitro.holders.settings;

import android.util.TypedValue;
import android.view.View;

import com.cybetor.obvitro.R;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;

/**
 * A row of small text, such as the version.
 */
@SubType("KEY_TYPE_SMALL_TEXT")
@Layout(R.layout.holder_settings_row)
public class SettingsSmallTextHolder extends SettingsRowHolder {

    public SettingsSmallTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        super.create();
        // Needs super.create first, which assigns title; the size is given in scaled pixels.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }
}
