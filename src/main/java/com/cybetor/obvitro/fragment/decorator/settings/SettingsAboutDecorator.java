/*
 * Runs the About settings page, a four-row list of terms, libraries, photo credits and a version
 * line. getList builds the rows lazily once, and setupRecycler attaches this object as the row
 * click listener. onItemClick maps rows 0 to 2 to actions: terms open in a viewer app, libraries
 * pushes a fragment through showFragment, and photo credits posts an event on the bus.
 */
package com.cybetor.obvitro.fragment.decorator.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.fragment.SettingsLibrariesFragment;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.SettingsItem;
import com.squareup.otto.Bus;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SettingsAboutDecorator extends BaseSettingsDecorator implements Decorator.RecyclerDecorator, OnItemClickListener {

    /**
     * Built once on first access. Arrays.asList gives a fixed-size list.
     */
    private List<SettingsItem> list;

    @Override
    List<SettingsItem> getList() {
        if (list == null) initList();

        return list;
    }

    private void initList() {
        // Row order must match the positions handled in onItemClick. The last row only shows the
        // app version formatted with version_format.
        list = Arrays.asList(
                new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.Settings_TOS)),
                new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.Settings_Libraries)),
                new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.Settings_Photo_Credits)),
                new SettingsItem("KEY_TYPE_SMALL_TEXT", String.format(App.the().getString(R.string.version_format), App.the().getVersion()))
        );
    }

    @Override
    public String getPageName() {
        return "about";
    }

    @Override
    public void setupRecycler(RecyclerViewFragment recyclerViewFragment, RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter genericAdapter) {
        wrapAdapter.setOnItemClickListener(recyclerView, this);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder viewHolder) {
        // Position 3, the version row, and any other position do nothing.
        switch (position) {
            case 0:
                showTOS();
                break;
            case 1:
                showLibraries();
                break;
            case 2:
                showPhotoCredits();
                break;
        }
    }

    private void showTOS() {
        try {
            String url;

            // Matches only when the default locale's language name, displayed in that same locale,
            // is "Deutsch"; every other language gets TOS_PATH.
            if("Deutsch".equals(Locale.getDefault().getDisplayLanguage())) {
                url = Tools.TOS_PATH_DE;
            } else {
                url = Tools.TOS_PATH;
            }

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // If no app can handle the intent, the catch below swallows the
            // ActivityNotFoundException and the tap does nothing.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivity(i);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void showLibraries() {
        // Uses the settings fragment's own manager, so Back returns to this list.
        showFragment(fragment.getFragmentManager(), new SettingsLibrariesFragment());
    }

    private void showPhotoCredits() {
        // The bus is looked up from the fragment's context on each tap.
        Bus bus = BusService.get(fragment.getContext());
        bus.post(new OnTap.Settings(9));
    }
}
