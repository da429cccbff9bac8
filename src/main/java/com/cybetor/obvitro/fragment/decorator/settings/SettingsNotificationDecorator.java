/*
 * Shows the account's notification settings as checkbox rows and gathers changes in a JSON copy of
 * those settings. onCreate takes the copy, and getList builds the rows from it through isActive. A
 * row tap and a bus checkbox event both go through toggleNotification, which updates the JSON, the
 * row and the adapter together. When the page becomes invisible, the account's current settings
 * and a Settings object parsed from the JSON are handed to EE_SettingsTask. onCreate must run
 * before getList, and setupRecycler before any toggle, since both the JSON and the adapter are
 * used there.
 */
package com.cybetor.obvitro.fragment.decorator.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.tasks.EE_SettingsTask;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.adapter.AbstractSectionAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Settings;
import com.obvitro.sdk.SettingsItem;
import com.obvitro.ui.adapters.SettingsSectionsAdapter;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification settings page with 20 checkbox rows: push rows 0 to 9, then email rows 10 to 19.
 * Row i reads and writes FLAGS[i]. Edits collect in settingsJSON and go out in one EE_SettingsTask
 * when the page becomes invisible.
 */
public class SettingsNotificationDecorator extends BaseSettingsDecorator implements Decorator.RecyclerDecorator, OnItemClickListener {

    /**
     * Shared with EE_SettingsTask so a row's key matches the task's names; it needs at least 20
     * entries, one for each row from 0 to 19.
     */
    private static final String[] FLAGS = EE_SettingsTask.FLAGS;
    private Bus bus;
    private WrapAdapter adapter;
    /**
     * A raw List, which is why reads cast to SettingsItem; it is built once and kept.
     */
    private List notificationItemList = null;
    /**
     * The working copy that every toggle edits and onBecomeInvisible sends.
     */
    private JSONObject settingsJSON;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        super.onCreate(fragment, savedInstanceState);
        // All toggles write into this JSON. The account settings object itself is only handed to
        // EE_SettingsTask later.
        settingsJSON = App.the().account().settings.toJSON();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bus = BusService.get(view.getContext());
        bus.register(this);
    }

    @Override
    List<SettingsItem> getList() {
        // Built once, so later toggles change the same items the adapter shows.
        if(notificationItemList == null)
            initList();

        return notificationItemList;
    }

    private void initList() {
        notificationItemList = Arrays.asList(new SettingsItem[]{
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.settings_notifications_like), isActive(0)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.settings_notifications_comment), isActive(1)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.settings_notifications_follower), isActive(2)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.settings_notifications_friend), isActive(3)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.settings_notifications_new_photo), isActive(4)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.settings_notifications_mentions), isActive(5)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.settings_notifications_invitations), isActive(6)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.photo_tagged_person), isActive(7)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.obvitro_market), isActive(8)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.community_updates), isActive(9)),

                // Email notifications
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.settings_notifications_like), isActive(10)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.settings_notifications_comment), isActive(11)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.settings_notifications_follower), isActive(12)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.settings_notifications_friend), isActive(13)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.settings_notifications_new_photo), isActive(14)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.settings_notifications_mentions), isActive(15)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.settings_notifications_invitations), isActive(16)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.photo_tagged_person), isActive(17)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.obvitro_market), isActive(18)),
                new SettingsItem("KEY_TYPE_CHECKBOX", fragment.getString(R.string.community_updates), isActive(19)),
        });
    }

    // region get label
    @Override
    public String getPageName() {
        return "notifications_settings";
    }

    @Override
    protected AbstractSectionAdapter getSectionsAdapter() {
        return new SettingsSectionsAdapter(
                new int[]{0, 11},
                new int[]{R.string.settings_notifications_push_title, R.string.settings_notifications_email_title}
        );
    }
    // endregion

    @Override
    public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        // With no item animator, notifyItemChanged redraws a toggled row without a change
        // animation.
        recyclerView.setItemAnimator(null);
        adapter = wrapAdapter;
        adapter.setOnItemClickListener(recyclerView, this);
    }

    // region fragment reaction
    @Override
    public void onBecomeInvisible() {
        // Runs on each change to invisible, even when nothing was toggled, and each time starts a
        // new task with a freshly parsed Settings.
        new EE_SettingsTask((App.the().account().settings), Settings.fromJSON(settingsJSON)).start(App.the());
    }

    @Override
    public void onDestroyView() {
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
    }
    // endregion

    // region user tapped on recylerView item
    /**
     * This function handles user taping rows on menu
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position,
                            long id, RecyclerView.ViewHolder holder) {
        // A tap flips the row's current state; if row 3 is checked, this calls
        // toggleNotification(3, false).
        toggleNotification(position, !((SettingsItem)getList().get(position)).isActive);
    }
    // endregion

    // region clicking ServiceCheckbox reaction
    @Subscribe
    public void onNotificationChecked(OnTap.SettingsCheckbox onChecked) {
        // The event carries the new state itself, so both checks and unchecks are applied as
        // given.
        toggleNotification(onChecked.position, onChecked.isChecked);
    }
    // endregion

    private void toggleNotification(int position, boolean isChecked) {
        // The position indexes FLAGS directly; row 12, the email follower row, writes FLAGS[12].
        String flag = FLAGS[position];

        try {
            // A JSONException is ignored, and the row and adapter are still updated below.
            settingsJSON.put(flag, isChecked);
        }catch (JSONException e) {}

        ((SettingsItem)notificationItemList.get(position)).isActive = isChecked;
        // The change is reported to the wrapped adapter at the same position that indexes the
        // list.
        adapter.getWrapped().notifyItemChanged(position);
    }

    private boolean isActive(int position) {
        // optBoolean gives false for a missing or non-boolean value, so such flags show up
        // unchecked.
        return settingsJSON.optBoolean(FLAGS[position]);
    }
}
