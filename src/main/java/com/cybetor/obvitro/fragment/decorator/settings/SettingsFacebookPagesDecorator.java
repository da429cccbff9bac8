/*
 * Shows the account's managed Facebook pages as radio rows and keeps one of them marked as the
 * posting page. initList builds one row per page in the same order, so row i stands for page i.
 * Both a row tap and a checkbox bus event end in selectService, which rewrites every page's
 * posting flag and every row's isActive flag. It then sends the chosen page id to the server,
 * saves the account and redraws the rows. The bus is registered in onViewCreated and released in
 * onDestroyView, and setupRecycler must have stored the adapter before any selection, since
 * selectService refreshes through it.
 */
package com.cybetor.obvitro.fragment.decorator.settings;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.tasks.ObviTroTask;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.FacebookPage;
import com.obvitro.sdk.SettingsItem;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SettingsFacebookPagesDecorator extends BaseSettingsDecorator implements Decorator.RecyclerDecorator, OnItemClickListener {

    /**
     * Kept from onViewCreated so onDestroyView unregisters the same instance and can tell by null
     * that it already did.
     */
    private Bus bus;
    /**
     * Built lazily by initList; entry i mirrors managedPages entry i, and selectService relies on
     * that index match.
     */
    private List<SettingsItem> list;
    /**
     * Stored in setupRecycler so selectService can redraw the rows after a change.
     */
    private WrapAdapter adapter;

    @Override
    List<SettingsItem> getList() {
        // Built once; later calls return the same list, whose isActive flags selectService changes
        // in place.
        if (list == null) {
            initList();
        }

        return list;
    }

    private void initList() {
        list = new ArrayList<SettingsItem>();

        List<FacebookPage> managedPages = App.the().account().services.facebook.managedPages;

        boolean isActiveSet = false;
        for (FacebookPage page : managedPages) {
            // The page whose id is "me" gets the timeline label instead of its name, and a row
            // starts checked when its page has posting == 1.
            list.add(new SettingsItem("KEY_TYPE_RADIO_BUTTON", (page.id.equals("me")) ? App.the().getString(R.string.Facebook_Timeline_Button) : page.name, page.posting == 1));
            if (page.posting == 1)
                isActiveSet = true;
        }

        // If no page is flagged, the first page becomes the posting page and is committed at once;
        // this path needs managedPages to hold at least one page.
        if (!isActiveSet) {
            managedPages.get(0).posting = 1;
            list.get(0).isActive = true;

            commitNewPostingPage();
        }
    }

    @Override
    public String getPageName() {
        return "facebook pages settings";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bus = BusService.get(view.getContext());
        bus.register(this);
    }

    @Override
    public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        wrapAdapter.setOnItemClickListener(recyclerView, this);
        // With no item animator, the range refresh after a selection redraws the rows without
        // change animations.
        recyclerView.setItemAnimator(null);
        adapter = wrapAdapter;
    }

    @Override
    public void onDestroyView() {
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
    }

    // region user tapped on recylerView item
   /**
    * This function handles user taping rows on menu
    */
    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position, long id, RecyclerView.ViewHolder holder) {
        selectService(position);
    }
    // endregion

    // region clicking ServiceCheckbox reaction
    @Subscribe
    public void onServiceChecked(OnTap.SettingsCheckbox onChecked) {
        // Uncheck events are ignored, so the choice only moves when another row is selected and
        // one page stays active.
        if (onChecked.isChecked)
            selectService(onChecked.position);
    }
    // endregion

    private void selectService(int position) {
        List<FacebookPage> pages = App.the().account().services.facebook.managedPages;
        for (int i=0; i<pages.size(); ++i) {
            FacebookPage page = pages.get(i);
            SettingsItem settingsItem = list.get(i);
            if (i == position) {
                // Tracked only when the tapped page was not already the posting page, so tapping
                // the active row again sends no event.
                if (page.posting != 1) {
                    Track.event((page.id.equals("me")) ? "my timeline" : "user facebook page");
                }

                settingsItem.isActive = true;
                page.posting = 1;
            }
            else {
                settingsItem.isActive = false;
                page.posting = 0;
            }
        }

        commitNewPostingPage();
        // Every row is refreshed because the row that was active before must redraw too; selecting
        // row 2 while row 0 was active changes both.
        adapter.notifyItemRangeChanged(0, pages.size());
    }

    private void commitNewPostingPage()
    {
        // Nothing is sent or saved when no page has posting == 1.
        String selectedId = getSelectedPageId();
        if (selectedId != null) {
            new ObviTroTask()
                    .setRequestBuilder(ObviTro.path("/v2/users/me/facebookPage").with(App.the().account())
                            .param("page_id", selectedId)
                            .post())
                    .start(App.the());

            // Saves the account so the new posting flags are kept locally, not only on the server
            // request.
            App.the().account().save();
        }
    }

    private String getSelectedPageId() {
        // Returns the first page with posting == 1.
        for (FacebookPage page : App.the().account().services.facebook.managedPages)
            if (page.posting == 1)
                return page.id;

        return null;
    }
}
