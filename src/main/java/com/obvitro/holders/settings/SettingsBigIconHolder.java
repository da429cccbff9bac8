/*
 * Binds a settings item's title and a square picture, choosing the source by the runtime type of
 * item.image. A File or a String goes through Picasso, resized and centre-cropped. Anything else
 * shows a grey fill.
 */
package com.obvitro.holders.settings;

import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;
import com.obvitro.sdk.SettingsItem;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * A row with a big picture (the profile picture, the cover) and a label.
 */
@SubType("KEY_TYPE_BIG_ICON")
@Layout(R.layout.holder_settings_row)
public class SettingsBigIconHolder extends SettingsRowHolder {

    public SettingsBigIconHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(SettingsItem item, int position) {
        title.setText(item.title);
        icon.setVisibility(View.VISIBLE);
        int side = Tools.dp2px(64);
        // Alpha is reset to full first, because a recycled row may keep the alpha from an earlier
        // grey item.
        icon.setImageAlpha(255);
        if (item.image instanceof File) {
            Picasso.with(App.the()).load((File) item.image).resize(side, side).centerCrop().into(icon);
        } else if (item.image instanceof String) {
            // Only String loads get the app's Picasso tag; File loads are untagged.
            Picasso.with(App.the()).load((String) item.image).resize(side, side).centerCrop().tag(App.PICASSO_TAG).into(icon);
        } else {
            icon.setImageResource(R.color.txt_greyed);
            // An Integer image becomes the grey fill's alpha, from 0 to 255; for example, 128
            // gives half opacity. Any other type stays opaque.
            icon.setImageAlpha(item.image instanceof Integer ? (Integer) item.image : 255);
        }
    }
}
