/*
 * Shows the Facebook pages the account manages as radio-button rows and makes one of them the page
 * used for posting. Row i of the list stands for managed page i. Selecting a row, by tap or by
 * checkbox event, sets posting on that page and clears it on all the others. It then starts a
 * FacebookPageTask for the chosen id and saves the account. The list is built lazily in getList,
 * and selection also needs the adapter, which is held only between setupRecycler and onDropView.
 */
package com.obvitro.ui.decorator;

import android.view.View;

import android.support.v7.widget.RecyclerView;

import com.cybetor.obvitro.AccountUtils;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.tasks.FacebookPageTask;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.FacebookPage;
import com.obvitro.sdk.SettingsItem;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;


public class FacebookPagesDecorator extends BaseSettingsDecorator implements OnItemClickListener
{
    private WrapAdapter adapter;

    /**
     * Built once, on the first getList call; its order matches managedPages so the two can be
     * indexed together.
     */
    private List<SettingsItem> list;


    @Override List<SettingsItem> getList()
    {
        if(list == null)
        {
            initList();
        }

        return list;
    }


    private void initList()
    {
        list = new ArrayList<SettingsItem>();

        // These are the account's own page objects, so setting posting below changes the account
        // data that is saved later.
        List<FacebookPage> pages = App.the().account().services.facebook.managedPages;

        boolean hasPostingEnabled = false;
        for(FacebookPage facebookPage : pages)
        {
            // The page with id "me" gets the timeline label instead of its name.
            String name = facebookPage.id.equals("me") ? App.the().getString(R.string.Facebook_Timeline_Button) : facebookPage.name;
            list.add(new SettingsItem("KEY_TYPE_RADIO_BUTTON", name, facebookPage.posting == 1));
            if(facebookPage.posting == 1) hasPostingEnabled = true;
        }

        // if no page is set for posting -> use the first one
        if(!hasPostingEnabled)
        {
            // Requires at least one managed page; with none, get(0) throws.
            pages.get(0).posting = 1;
            list.get(0).isActive = true;

            commitNewPostingPage();
        }
    }

    @Override public void setupRecycler(RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter adapter)
    {
        wrapAdapter.setOnItemClickListener(recyclerView, this);
        // Removing the animator lets notifyItemRangeChanged redraw the radio rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        this.adapter = wrapAdapter;
    }


    @Override public void onDropView(View view)
    {
        adapter = null;
    }


    @Override public void onItemClick(RecyclerView recyclerView, View view, int position, long id, RecyclerView.ViewHolder viewHolder)
    {
        selectService(position);
    }


    @Subscribe public void onServiceChecked(OnTap.SettingsCheckbox event)
    {
        // Unchecking is ignored, so some page always stays selected.
        if(event.isChecked) selectService(event.position);
    }


    /**
     * Select the {@link com.obvitro.sdk.FacebookPage} that gets posting.
     *
     * @param position the position of the page in the list of pages
     */
    private void selectService(int position)
    {
        List<FacebookPage> pages = App.the().account().services.facebook.managedPages;

        // Walks pages and rows in step. For position 1 of three pages, pages 0 and 2 get posting 0
        // and page 1 gets posting 1, and each row's active flag is set to match.
        for(int i = 0; i < pages.size(); i++)
        {
            FacebookPage facebookPage = pages.get(i);
            SettingsItem settingsItem = list.get(i);

            if(i == position)
            {
                // Tracks only when the selection actually moves to this page.
                if(facebookPage.posting != 1) Track.event(facebookPage.id.equals("me")? "my timeline":"user facebook page");
                settingsItem.isActive = true;
                facebookPage.posting = 1;
            }
            else
            {
                settingsItem.isActive = false;
                facebookPage.posting = 0;
            }
        }

        commitNewPostingPage();

        // Needs adapter, which is null before setupRecycler and after onDropView.
        adapter.notifyItemRangeChanged(0, pages.size());
    }


    private void commitNewPostingPage()
    {
        String pageId = getSelectedPageId();
        // With no page marked, nothing is started or saved.
        if(pageId == null) return;

        new FacebookPageTask(pageId).start();
        AccountUtils.account().save();
    }


    private String getSelectedPageId()
    {
        // Returns the id of the first page whose posting is 1.
        for(FacebookPage facebookPage : AccountUtils.account().services.facebook.managedPages)
        {
            if(facebookPage.posting == 1) return facebookPage.id;
        }

        return null;
    }
}
