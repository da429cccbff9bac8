/*
 * Base for settings rows with a label and an optional icon: create finds both views in the row,
 * and bind fills them from a settings item.
 */
package com.obvitro.holders.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetor.obvitro.R;
import com.obvitro.generics.GenericHolder;
import com.obvitro.sdk.SettingsItem;

/**
 * A settings row with a label and an optional icon; a tap reaches the screen's item-click listener.
 */
public abstract class SettingsRowHolder extends GenericHolder<SettingsItem> {

    protected ImageView icon;
    protected TextView title;

    public SettingsRowHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        icon = (ImageView) itemView.findViewById(R.id.settings_row_icon);
        title = (TextView) itemView.findViewById(R.id.settings_row_title);
    }

    @Override
    public void bind(SettingsItem item, int position) {
        title.setText(item.title);
        // A resIcon of 0 means no icon: the view goes GONE and the next line loads no image; any
        // other value shows the view and sets its image.
        icon.setVisibility(item.resIcon == 0 ? View.GONE : View.VISIBLE);
        if (item.resIcon != 0) icon.setImageResource(item.resIcon);
    }
}
