/*
 * Shows a settings item as a labelled checkbox. bind copies the title and isActive onto the box. A
 * click writes the new checked state back into the item and posts it with the row position, so the
 * item stays the source of the state when rows are recycled.
 */
package com.obvitro.holders.settings;

import android.view.View;
import android.widget.CheckBox;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;
import com.obvitro.sdk.SettingsItem;

/**
 * A row with a checkbox; a change is kept in the item and posted as OnTap.SettingsCheckbox on the
 * screen's bus.
 */
@SubType("KEY_TYPE_CHECKBOX")
@Layout(R.layout.holder_settings_checkbox)
public class SettingsCheckboxHolder extends GenericHolder<SettingsItem> {

    private CheckBox checkBox;

    public SettingsCheckboxHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        checkBox = (CheckBox) itemView.findViewById(R.id.settings_row_checkbox);
        // A click listener, unlike a checked-change listener, does not fire on setChecked, so bind
        // posts nothing.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.isActive = checkBox.isChecked();
                // The position tells the screen which item changed.
                BusService.get(getContext()).post(new OnTap.SettingsCheckbox(position, data.isActive));
            }
        });
    }

    @Override
    public void bind(SettingsItem item, int position) {
        checkBox.setText(item.title);
        checkBox.setChecked(item.isActive);
    }
}
