/*
 * Settings screen for photo scanning that shows a three-row list of text, a toggle and a link, and
 * flips the scan toggle. The choice is stored both in Roll and in private SharedPreferences. The
 * toggle state is cached in a static Boolean shared by all instances and loaded lazily. On
 * entering the scope it records whether the indexer was enabled. On leaving, it calls
 * App.rollCheck(true) if the indexer has been turned on in between.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Toast;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.OnTap;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.indexer.Roll;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.SettingsItem;
import com.obvitro.ui.util.NavigationTap;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mortar.MortarScope;

public class SuggestedPhotosSettingsDecorator extends BaseSettingsDecorator implements OnItemClickListener {

    /**
     * Positions index the list built in getList and must stay in step with its order.
     */
    private static final int LIST_POSITION_TOGGLE = 1;
    private static final int LIST_POSITION_URL = 2;
    private static final int LIST_DATABASE_DUMP = 3;

    private static final String SUGGESTED_PHOTOS_TAG = "SuggestedPhotosSettingsDecorator.SUGGESTED_PHOTOS_TAG";
    private static final String PREFS_NAME = "SuggestedPhotos.obvitroPrefs";

    private List<SettingsItem> list;
    private WrapAdapter adapter;
    /**
     * Static cache of the stored toggle; null until isEnabled first reads it or onChecked writes
     * it.
     */
    private static Boolean isEnabled;
    /**
     * Snapshot taken in onEnterScope and compared in onExitScope.
     */
    private boolean indexerStateOnEnter;

    @Override
    List<SettingsItem> getList() {
        Resources resources = App.the().getResources();
        if (list == null) {
            list = Arrays.asList(
                new SettingsItem("KEY_TYPE_SMALL_TEXT", resources.getString(R.string.using_the_power_of_obvitro_vision)),
                new SettingsItem("KEY_TYPE_TOGGLE", resources.getString(R.string.scan_photos), resources.getString(R.string.must_be_enabled_to_receive_suggestions)),
                new SettingsItem("KEY_TYPE_URL", resources.getString(R.string.go_to_faq))
            );
        }
        // Refreshed on every call, so the toggle row follows the cached setting even though the
        // list itself is built only once.
        list.get(LIST_POSITION_TOGGLE).isActive = isEnabled();
        return list;
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        indexerStateOnEnter = Roll.isIndexerEnabled();
    }

    @Override
    public void setupRecycler(RecyclerView recyclerView, WrapAdapter adapter, GenericAdapter dataAdapter) {
        super.setupRecycler(recyclerView, adapter, dataAdapter);
        this.adapter = adapter;

        // Turning off change animations stops the toggle row from flashing when notifyItemChanged
        // rebinds it.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        }

        this.adapter.setOnItemClickListener(recyclerView, this);
    }

    @Override
    protected void onExitScope() {
        // Example: entering with the indexer off and leaving with it on calls rollCheck(true).
        // Turning it off, or leaving it unchanged, does nothing.
        if (Roll.isIndexerEnabled() && Roll.isIndexerEnabled() != indexerStateOnEnter) {
            App.rollCheck(true);
        }
        adapter = null;
        super.onExitScope();
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {
        switch (position) {
            case LIST_POSITION_URL:
                NavigationTap.dispatch(view, "vision/help");
                break;
            case LIST_POSITION_TOGGLE:
                // onChecked ignores the event's fields and simply flips the current state.
                onChecked(new OnTap.SettingsCheckbox(LIST_POSITION_TOGGLE, false));
                break;
            case LIST_DATABASE_DUMP:
                // The dump runs only when Roll.canIHaz() allows it. Its name is a fixed prefix
                // followed by the current local time formatted as yyyyMMddHHmmss.
                if (!Roll.canIHaz()) {
                    break;
                }

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String name = format.format(new Date());
                name = "obvitro-400452-"+name;

                Roll.databaseDump(name);
                Toast.makeText(getDecorated().activity(), "Database dumped", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Subscribe
    public void onChecked(OnTap.SettingsCheckbox evt) {
        // Uses the adapter stored by setupRecycler, so it requires setupRecycler to have run and
        // onExitScope not yet to have cleared it.
        SettingsItem item = getList().get(LIST_POSITION_TOGGLE);
        item.isActive = !item.isActive;
        adapter.getWrapped().notifyItemChanged(LIST_POSITION_TOGGLE);

        // Roll is updated first, then the static cache, then the preferences through apply, which
        // writes in the background.
        Roll.setIndexerEnabled(App.the(), item.isActive);
        isEnabled = item.isActive;
        getPrefs().edit().putBoolean(SUGGESTED_PHOTOS_TAG, isEnabled).apply();
    }

    private static SharedPreferences getPrefs() {
        return App.the().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to true when nothing has been stored yet.
     */
    public static boolean isEnabled() {
        if (isEnabled == null) {
            isEnabled = getPrefs().getBoolean(SUGGESTED_PHOTOS_TAG, true);
        }
        return isEnabled;
    }
}
