/*
 * Runs the sensitive-content settings page, which shows two radio options (safe and moderate) and
 * a note. It works on a JSON copy of the account settings taken in onCreate. Selecting an option,
 * either by an item click or by a checkbox event on the bus, sets the rows' active flags and
 * writes show_nsfw_content into that copy. Each time the page becomes invisible, an
 * EE_SettingsTask is started with the current settings and settings parsed from the copy. onCreate
 * must run before getList, because initList reads the copy.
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
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Settings;
import com.obvitro.sdk.SettingsItem;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SettingsContentTypeDecorator extends BaseSettingsDecorator implements Decorator.RecyclerDecorator, OnItemClickListener {


  public static final String JSON_NSFW_KEY = "show_nsfw_content";

  private Bus bus;
  private WrapAdapter adapter;
  private List<SettingsItem> contentTypeList = new ArrayList<>();
  private JSONObject settingsJSON;

  @Override public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
    super.onCreate(fragment, savedInstanceState);
    settingsJSON = App.the().account().settings.toJSON();
    // Writes the flag back explicitly, using false when it is absent, so the copy always holds the
    // key.
    setModerateModeEnabled(isModerateModeEnabled());
  }

  @Override List<SettingsItem> getList() {
    // The list starts as an empty ArrayList, so the first call builds it. The result is
    // fixed-size.
    if (contentTypeList == null || contentTypeList.size() == 0) {
      initList();
    }
    return contentTypeList;
  }

  private void initList() {
    // Exactly one of the two radio rows starts active: "safe" when the flag is false and
    // "moderate" when it is true.
    contentTypeList = Arrays.asList(
      new SettingsItem("KEY_TYPE_RADIO_BUTTON", App.the().getString(R.string.nsfw_mode_safe), !isModerateModeEnabled()),
      new SettingsItem("KEY_TYPE_RADIO_BUTTON", App.the().getString(R.string.nsfw_mode_moderate), isModerateModeEnabled()),
      new SettingsItem("KEY_TYPE_SMALL_TEXT", App.the().getString(R.string.nsfw_note)));
  }

  @Override public String getPageName() {
    return "sensitive_content";
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    bus = BusService.get(view.getContext());
    bus.register(this);
  }

  @Override public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recyclerView, WrapAdapter adapter, GenericAdapter potatoAdapter) {
    this.adapter = adapter;
    adapter.setOnItemClickListener(recyclerView, this);
    recyclerView.setItemAnimator(null);
  }

  @Override public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder viewHolder) {
    // Clicking row 0 or row 1 always selects that row.
    if (position != 2) {// the last item is the note, not an option
      toggleContentType(position, true);
    }
  }

  @Override public void onBecomeInvisible() {
    // Runs on every hide, whether or not the selection changed.
    new EE_SettingsTask(App.the().account().settings, Settings.fromJSON(settingsJSON)).start(App.the());
  }

  @Override public void onDestroyView() {
    if (bus != null) {
      bus.unregister(this);
      bus = null;
    }
  }


  private void setModerateModeEnabled(boolean value) {
    try {
      // JSONObject.put declares a checked exception, which is swallowed here, leaving the copy
      // unchanged.
      settingsJSON.put(JSON_NSFW_KEY, value);
    } catch (Throwable ignored) {}
  }

  private boolean isModerateModeEnabled() {
    return settingsJSON.optBoolean(JSON_NSFW_KEY, false);
  }

  @Subscribe public void onNotificationChecked(OnTap.SettingsCheckbox onChecked) {
    toggleContentType(onChecked.position, onChecked.isChecked);
    // The list-wide refresh in toggleContentType is followed by a refresh of the tapped row on the
    // wrapped adapter.
    adapter.getWrapped().notifyItemChanged(onChecked.position);
  }

  private void toggleContentType(int position, boolean isChecked) {
    // Every row, including the note, is set to the opposite of isChecked except the given
    // position. For example, position 0 with false leaves row 1 active, and the flag then becomes
    // true. Position 1 with true also makes the flag true.
    for (int i = 0; i < contentTypeList.size(); i++) {
      if (i == position) {
        contentTypeList.get(i).isActive = isChecked;
      } else {
        contentTypeList.get(i).isActive = !isChecked;
      }
    }
    // This needs the adapter stored by setupRecycler.
    adapter.notifyItemRangeChanged(0,adapter.getItemCount());
    setModerateModeEnabled(contentTypeList.get(1).isActive);
  }

}
