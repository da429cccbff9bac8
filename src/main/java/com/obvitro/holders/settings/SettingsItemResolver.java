package com.obvitro.holders.settings;

import com.obvitro.generics.GenericResolver;
import com.obvitro.sdk.SettingsItem;

/**
 * Picks a settings row's holder by the item's type: each holder is registered with that type as
 * its {@link com.obvitro.generics.SubType}.
 */
public class SettingsItemResolver extends GenericResolver.SubResolver<SettingsItem> {

    @Override
    public String key(SettingsItem item) {
        return item.type;
    }
}
