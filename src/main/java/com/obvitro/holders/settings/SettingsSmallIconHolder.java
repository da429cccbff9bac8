package com.obvitro.holders.settings;

import android.view.View;

import com.cybetor.obvitro.R;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;

/**
 * A row with a small icon and a label.
 */
@SubType("KEY_TYPE_SMALL_ICON")
@Layout(R.layout.holder_settings_row)
public class SettingsSmallIconHolder extends SettingsRowHolder {

    public SettingsSmallIconHolder(View itemView) {
        super(itemView);
    }
}
