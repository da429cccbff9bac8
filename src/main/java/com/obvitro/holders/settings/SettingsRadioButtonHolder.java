/*
 * Shows a settings item as a radio button row: create looks the button up once, and bind sets its
 * label from the item's title and its checked state from isActive.
 */
package com.obvitro.holders.settings;

import android.view.View;
import android.widget.RadioButton;

import com.cybetor.obvitro.R;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;
import com.obvitro.sdk.SettingsItem;

/**
 * A row with a radio button; the tap reaches the screen's item-click listener, which picks it.
 */
@SubType("KEY_TYPE_RADIO_BUTTON")
@Layout(R.layout.holder_settings_radio)
public class SettingsRadioButtonHolder extends GenericHolder<SettingsItem> {

    private RadioButton radio;

    public SettingsRadioButtonHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        radio = (RadioButton) itemView.findViewById(R.id.settings_row_radio);
    }

    @Override
    public void bind(SettingsItem item, int position) {
        radio.setText(item.title);
        // The checked state comes only from item.isActive; the holder keeps none of its own.
        radio.setChecked(item.isActive);
    }
}
