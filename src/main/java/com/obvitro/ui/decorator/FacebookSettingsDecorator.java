/*
 * Runs the Facebook section of the settings screen. It has one list row that starts a Facebook
 * login asking for page-write permission, a footer button that unlinks Facebook, and a fetch of
 * the managed pages once login completes. Login progress arrives on the LoginFactory bus through
 * onFacebookUpdate, and state 3 queues the pages request on App.queue under a tag. onStatusUpdate
 * follows that request: it shows a progress dialog while the request runs and, on success, stores
 * the returned services in the account, saves it and posts OnTap.Settings(7). The queue listener
 * lives from onEnterScope to onExitScope, while the bus registration and the dialog live only from
 * onTakeView to onDropView.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.Toast;

import android.support.v7.widget.RecyclerView;

import com.android.volley.Request;
import com.cybetor.obvitro.AccountUtils;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.tasks.RemoveSocialMediaTask;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.widgets.Advice;
import com.cybetor.obvitro.bus.BusService;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.login.FacebookLoginTask;
import com.obvitro.login.LoginFactory;
import com.obvitro.login.LoginTask;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Services;
import com.obvitro.sdk.SettingsItem;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import mortar.MortarScope;

import org.json.JSONObject;

public class FacebookSettingsDecorator extends BaseSettingsDecorator implements ObservableRequestQueue.Listener, OnItemClickListener
{
    /**
     * Marks the pages request in the shared queue, so isOngoing and onStatusUpdate can tell it
     * apart from other requests.
     */
    private static final String REQUEST_TAG_FB_PAGES = "FacebookSettings.REQUEST_TAG_FB_PAGES";

    /**
     * Holds the single row, built lazily by getList.
     */
    List<SettingsItem> list = null;

    /**
     * Set in onTakeView and nulled in onDropView and onExitScope, so queue callbacks may find it
     * null.
     */
    private ProgressDialog progressDialog;
    private Button unlinkButton;



    @Override List<SettingsItem> getList()
    {
        if(list == null)
        {
            initList();
        }

        return list;
    }


    @Override protected void onEnterScope(MortarScope scope)
    {
        App.queue.registerListener(this);
    }


    @Override public void onViewInflated(View view)
    {
        // The footer layout must be inflated into this stub before onTakeView can find
        // R.id.btn_footer.
        ViewStub stub = (ViewStub) view.findViewById(R.id.extras_stub);
        stub.setLayoutResource(R.layout.settings_footer_button);
        stub.inflate();
    }


    @Override public void onTakeView(View view, Bundle savedInstanceState)
    {
        super.onTakeView(view, savedInstanceState);

        // Registration lasts until onDropView, the same span in which progressDialog exists, which
        // is why onFacebookUpdate mostly uses the dialog without null checks.
        LoginFactory.getBus().register(this);

        progressDialog = DialogUtil.getProgressDialog(getDecorated().activity());
        progressDialog.setMessage(App.the().getString(R.string.load_facebook_pages));
        progressDialog.setCancelable(false);

        // If the pages request is still in the queue, for example when the view is recreated
        // during a fetch, the dialog is shown again.
        if(isOngoing()) progressDialog.show();
        else if(progressDialog != null) progressDialog.dismiss();

        unlinkButton = (Button) view.findViewById(R.id.btn_footer);
        unlinkButton.setOnClickListener(new UnlinkFacebookOnClickListener());
    }


    @Override public void onDropView(View view)
    {
        if(unlinkButton != null)
        {
            unlinkButton.setOnClickListener(null);
            unlinkButton = null;
        }

        // Unregistering here stops login updates from reaching a dropped view.
        LoginFactory.getBus().unregister(this);

        if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDropView(view);
    }


    @Override protected void onExitScope()
    {
        // The dialog is also released here. The queue callbacks wrap every dialog
        // call in try blocks, so a null dialog there is ignored.
        progressDialog = null;
        App.queue.unregisterListener(this);
    }


    private void initList()
    {
        // A fixed-size one-element list; its only row sits at position 0, the case that
        // onItemClick handles.
        list = Arrays.asList(new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.Facebook_Settings_Pages)));
    }


    @Override public void setupRecycler(RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter adapter)
    {
        wrapAdapter.setOnItemClickListener(recyclerView, this);
    }


    @Subscribe public void onFacebookUpdate(LoginTask.State event)
    {
        // only Facebook login updates are handled here
        if(event.type != 1) return;

        // State 1 updates the dialog text, -1 dismisses the dialog if it is showing, and 3
        // dismisses it and starts the pages fetch; other states are ignored.
        switch(event.state)
        {
            case 1:
                progressDialog.setMessage(App.the().getResources().getString(R.string.com_facebook_loading));
                break;
            case -1:
                if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                break;
            case 3:
                progressDialog.dismiss();
                getFacebookPages();
                break;
        }
    }


    @Override public void onItemClick(RecyclerView recyclerView, View view, int position, long id, RecyclerView.ViewHolder viewHolder)
    {
        switch(position)
        {
            case 0:
                // The dialog stays up until onFacebookUpdate reports state -1 or 3, or until the
                // pages request finishes.
                progressDialog.show();
                ((FacebookLoginTask) LoginFactory.get(1)).addPermission(FacebookLoginTask.PAGES_WRITE_PERMISSIONS).login(getDecorated().activity());
                break;
        }
    }


    public void getFacebookPages()
    {
        // Builds a raw request for the pages endpoint that carries the compact account; the reply
        // is parsed in onStatusUpdate.
        MjolnirRequest request = ObviTro.path("/v2/users/me/facebookPages")
            .jsonpath("services")
            .with(AccountUtils.compactAccount())
            .raw();

        request.setTag(REQUEST_TAG_FB_PAGES);

        App.queue.add(request);
    }


    boolean isOngoing()
    {
        // Checks the shared queue's in-flight requests for the pages tag.
        for(Request r : App.queue.ongoing())
        {
            if(REQUEST_TAG_FB_PAGES.equals(r.getTag())) return true;
        }

        return false;
    }


    @Override public void onStatusUpdate(Request request, int status, Object data)
    {
        // Every request on App.queue is reported here, so other requests are filtered out by their
        // tag.
        if(!REQUEST_TAG_FB_PAGES.equals(request.getTag())) return;

        try
        {
            // After onDropView the dialog is already null, while this listener stays registered
            // until onExitScope.
            progressDialog.setMessage(App.the().getString(R.string.load_facebook_pages));
        }
        catch(Exception e)
        {
            // noop
        }

        // Status -1 and 0 show the dialog, 1 reports the Throwable carried in data, and 2 parses
        // the reply; statuses 1 and 2 then dismiss the dialog.
        switch(status)
        {
            case -1:
            case 0:
                try
                {
                    progressDialog.show();
                }
                catch(Exception e)
                {
                }
                break;

            case 1:
                Advice.AcidCat().throwsUp((Throwable) data);
                try
                {
                    progressDialog.dismiss();
                }
                catch(Exception e)
                {
                }
                break;

            case 2:
                try
                {
                    // The reply text must hold a services object, which replaces the account's
                    // whole services and is saved before OnTap.Settings(7) is posted on the
                    // activity's bus.
                    JSONObject json = new JSONObject(data.toString());
                    Services services = new Services(json.getJSONObject("services"));
                    App.the().account().services = services;
                    App.the().account().save();
                    BusService.get(getDecorated().activity()).post(new OnTap.Settings(7));
                }
                catch(Exception e)
                {
                    // A malformed reply is reported the same way as a failed request, and the
                    // dialog is still dismissed below.
                    Advice.AcidCat().throwsUp(e);
                }
                try
                {
                    progressDialog.dismiss();
                }
                catch(Exception e)
                {
                }
                break;
        }
    }


    /**
     * Unlinks Facebook after a confirmation dialog; if services.facebook.primary is set, it only
     * shows a toast instead.
     */
    class UnlinkFacebookOnClickListener implements View.OnClickListener
    {
        @Override public void onClick(View v)
        {
            try
            {
                if(App.the().account().services.facebook.primary)
                {
                    Toast.makeText(App.the(), App.the().getResources().getString(R.string.Facebook_Settings_Primary_Unlink), Toast.LENGTH_LONG).show();
                }
                else
                {
                    DialogUtil.getAlertDialogBuilder(((BasePresenter) getDecorated()).activity())
                        .setMessage(R.string.unlink_service_msg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override public void onClick(DialogInterface dialog, int which)
                            {
                                // Starts RemoveSocialMediaTask, then finishes the activity with
                                // RESULT_OK so the caller receives that result.
                                new RemoveSocialMediaTask(1).start();
                                ((BasePresenter) getDecorated()).activity().setResult(Activity.RESULT_OK);
                                ((BasePresenter) getDecorated()).activity().finish();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            @Override public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                        .show();
                }
            }
            catch(NullPointerException e)
            {
                // Thrown if some account info is null!
            }
        }
    }
}
