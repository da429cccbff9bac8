/*
 * Registers SettingsRowHolder's row, unchanged, under its own subtype key and the
 * holder_settings_row layout.
 */
package com.obvitro.holders.settings;

import android.view.View;

import com.cybetor.obvitro.R;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;

/**
 * A row with a label only.
 */
@SubType("KEY_TYPE_NO_ICON")
@Layout(R.layout.holder_settings_row)
public class SettingsNoIconHolder extends SettingsRowHolder {

    public SettingsNoIconHolder(View itemView) {
        super(itemView);
    }
}
