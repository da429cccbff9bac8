/*
 * Gives settings screens built on Deco a recycler layout and an adapter over the subclass's
 * SettingsItem list.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.cybetor.obvitro.R;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.GenericListAdapter;
import com.obvitro.generics.GenericResolver;
import com.obvitro.holders.DummyHolder;
import com.obvitro.holders.settings.SettingsItemResolver;
import com.obvitro.holders.settings.SettingsNoIconHolder;
import com.obvitro.holders.settings.SettingsRadioButtonHolder;
import com.obvitro.holders.settings.SettingsSmallTextHolder;
import com.obvitro.sdk.SettingsItem;

import java.util.List;

/**
 * Base of the settings lists that run as a Deco: the recycler layout and a list adapter over
 * getList(), one holder per SettingsItem type.
 */
public abstract class BaseSettingsDecorator extends Deco implements Deco.InstigateGetLayoutId, Deco.InstigateGetAdapter {

    @Override
    public int getLayoutId() {
        return R.layout.screen_recycler_view;
    }

    @Override
    public RecyclerView.Adapter getAdapter(Context context) {
        // The three settings holder classes are registered and SettingsItemResolver is added as a
        // sub-resolver before the adapter is built.
        GenericResolver resolver = new GenericResolver(new GenericContextFactory())
                .dummyHolder(new DummyHolder.Builder())
                .registerHolder(SettingsNoIconHolder.class)
                .registerHolder(SettingsSmallTextHolder.class)
                .registerHolder(SettingsRadioButtonHolder.class)
                .subResolver(new SettingsItemResolver());
        // Each call builds a new resolver and adapter and calls getList() again; the third
        // argument is passed as null.
        return new GenericListAdapter(resolver, getList(), null);
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract List<SettingsItem> getList();
}
