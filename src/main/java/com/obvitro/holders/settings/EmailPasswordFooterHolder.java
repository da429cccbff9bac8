/*
 * Shows a settings item as a footer button labelled with the item's title. The button is looked up
 * once in create and relabelled on every bind.
 */
package com.obvitro.holders.settings;

import android.view.View;
import android.widget.Button;

import com.cybetor.obvitro.R;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;
import com.obvitro.sdk.SettingsItem;

/**
 * The button under the e-mail and password form, labelled with the item's title.
 */
@SubType("KEY_TYPE_EMAIL_PASSWORD_FOOTER")
@Layout(R.layout.settings_footer_button)
public class EmailPasswordFooterHolder extends GenericHolder<SettingsItem> {

    private Button button;

    public EmailPasswordFooterHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        // The lookup is done once here; bind depends on create having run first.
        button = (Button) itemView.findViewById(R.id.btn_footer);
    }

    @Override
    public void bind(SettingsItem item, int position) {
        button.setText(item.title);
    }
}
