/*
 * Base for settings screens: it supplies a fixed theme and a recycler-view layout, builds the list
 * adapter from a subclass's items, and reports page views. getAdapter registers the settings
 * holder types on a GenericResolver and feeds getList() into a GenericListAdapter. When a subclass
 * provides a section adapter, the list adapter is wrapped in a WrapAdapter. onCreate stores the
 * fragment for subclasses, and showFragment is a shared helper that navigates to a new screen.
 */
package com.cybetor.obvitro.fragment.decorator.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.fragment.decorator.Decorators;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.GenericResolver;
import com.obvitro.generics.GenericListAdapter;
import com.obvitro.holders.DummyHolder;
import com.obvitro.holders.settings.EmailPasswordFooterHolder;
import com.obvitro.holders.settings.SettingsAboutEditTextHolder;
import com.obvitro.holders.settings.SettingsBigIconHolder;
import com.obvitro.holders.settings.SettingsCheckboxHolder;
import com.obvitro.holders.settings.SettingsConfirmPasswordEditTextHolder;
import com.obvitro.holders.settings.SettingsEmailEditTextHolder;
import com.obvitro.holders.settings.SettingsHandleEditTextHolder;
import com.obvitro.holders.settings.SettingsItemResolver;
import com.obvitro.holders.settings.SettingsNameEditTextHolder;
import com.obvitro.holders.settings.SettingsNoIconHolder;
import com.obvitro.holders.settings.SettingsPasswordEditTextHolder;
import com.obvitro.holders.settings.SettingsRadioButtonHolder;
import com.obvitro.holders.settings.SettingsSmallIconHolder;
import com.obvitro.holders.settings.SettingsSmallTextHolder;
import com.obvitro.recyclerviewtools.adapter.AbstractSectionAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.SettingsItem;

import java.util.List;

public abstract class BaseSettingsDecorator extends Decorator implements Decorator.LayoutIdInstigator, Decorator.RecyclerAdapterInstigator, Decorator.ThemeInstigator, Track.Page {
    /**
     * Set in onCreate and cleared in onDestroy; subclasses use it for navigation, and it is null
     * outside that window.
     */
    protected Fragment fragment;

    @Override
    public int getThemeRes() {
        return R.style.ObviTro_Theme_Compat_Settings;
    }

    @Override
    public int getLayoutId() {
        return R.layout.screen_recycler_view;
    }

    @Override
    public RecyclerView.Adapter getAdapter(Decorators decorators) {

        // Builds the resolver the list adapter uses to choose holders: a dummy holder builder,
        // each settings holder class registered in a chain, and SettingsItemResolver added as a
        // sub-resolver.
        GenericResolver genericResolver = new GenericResolver(new GenericContextFactory()).

                dummyHolder(new DummyHolder.Builder()).

                registerHolder(SettingsSmallIconHolder.class).
                registerHolder(SettingsBigIconHolder.class).
                registerHolder(SettingsCheckboxHolder.class).
                registerHolder(SettingsRadioButtonHolder.class).
                registerHolder(SettingsSmallTextHolder.class).
                registerHolder(SettingsNoIconHolder.class).
                registerHolder(SettingsNameEditTextHolder.class).
                registerHolder(SettingsHandleEditTextHolder.class).
                registerHolder(SettingsAboutEditTextHolder.class).
                registerHolder(SettingsEmailEditTextHolder.class).
                registerHolder(SettingsPasswordEditTextHolder.class).
                registerHolder(SettingsConfirmPasswordEditTextHolder.class).
                registerHolder(EmailPasswordFooterHolder.class).

                subResolver(new SettingsItemResolver());

        // getList() is called on every getAdapter call. Subclasses that cache their list hand back
        // the same instance each time.
        GenericListAdapter listGenericAdapter = new GenericListAdapter(genericResolver, getList(), null);

        // Stable ids are turned off, so the adapter does not promise fixed ids per item.
        listGenericAdapter.setHasStableIds(false);

        RecyclerView.Adapter adapter = listGenericAdapter;


        // The default hook returns null, which yields the bare list adapter. Only subclasses that
        // override getSectionsAdapter get the WrapAdapter.
        AbstractSectionAdapter sectionAdapter = getSectionsAdapter();
        if (sectionAdapter == null)
            return adapter;
        else
            return new WrapAdapter(adapter, sectionAdapter);
    }

    /**
     * Package-private, so only subclasses in this package can supply the rows.
     */
    abstract List<SettingsItem> getList();

    @Override
    public abstract String getPageName();

    /**
     * Override to add section decoration around the list rows.
     */
    protected AbstractSectionAdapter getSectionsAdapter() {
        return null;
    }

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        super.onCreate(fragment, savedInstanceState);
        this.fragment = fragment;
    }

    @Override
    public void onBecomeVisible() {
        super.onBecomeVisible();

        // Reports the page through Track, which receives this object as a Track.Page and therefore
        // its getPageName().
        Track.onPage(this);
    }

    @Override
    public void onDestroy() {
        fragment = null;
    }

    /**
     * A null fragment is ignored. Otherwise the content container is replaced, with enter, exit
     * and back-navigation animations, and the change goes on the back stack under no name so Back
     * returns to the previous screen.
     */
    protected static void showFragment(FragmentManager fm, Fragment nextFragment) {
        if (nextFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.frag_in, R.anim.frag_out, R.anim.frag_in_back, R.anim.frag_out_back);
            ft.replace(R.id.content, nextFragment).addToBackStack(null).commit();
        }
    }


}
