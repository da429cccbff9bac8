/*
 * Runs a Facebook settings screen as a decorator. One row asks for Facebook page-writing
 * permission, and a footer button unlinks the Facebook service. Tapping the row shows a progress
 * dialog and starts a Facebook login with that permission. Login states return through the login
 * bus to onFacebookUpdate, and state 3 fetches the user's Facebook pages with a tagged request.
 * onStatusUpdate follows that tag, stores the returned services on the account and posts a
 * settings tap event; bus and queue subscriptions are held only between onResume and onPause.
 */
package com.cybetor.obvitro.fragment.decorator.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.tasks.RemoveSocialMediaTask;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.widgets.Advice;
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
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SettingsFacebookDecorator extends BaseSettingsDecorator implements Decorator.RecyclerDecorator, ObservableRequestQueue.Listener, OnItemClickListener {
    /**
     * Marks the pages request so that isOngoing and onStatusUpdate can find it among all requests
     * on the shared App.queue.
     */
    private static final String REQUEST_TAG_FB_PAGES = "FacebookSettings.REQUEST_TAG_FB_PAGES";

    /**
     * A single row at index 0, built lazily by getList.
     */
    List<SettingsItem> list;
    private ProgressDialog progressDialog;
    boolean requestExtraPermissions;

    public SettingsFacebookDecorator() {
        list = null;
    }

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        super.onCreate(fragment, savedInstanceState);

        // Built in onCreate so it exists before any resume, tap or status update shows or
        // dismisses it. It is not cancelable, so only code closes it.
        progressDialog = DialogUtil.getProgressDialog(fragment.getContext());
        progressDialog.setMessage(App.the().getString(R.string.load_facebook_pages));
        progressDialog.setCancelable(false);
    }

    @Override
    List<SettingsItem> getList() {
        if(list == null) {
            initList();
        }
        return list;
    }

    private void initList() {
        // Arrays.asList gives a fixed-size one-element list; position 0 in onItemClick is this
        // row.
        list = Arrays.asList(new SettingsItem[]{
                new SettingsItem("KEY_TYPE_NO_ICON", App.the().getString(R.string.Facebook_Settings_Pages))
        });
    }

    @Override
    public String getPageName() {
        return "facebook settings";
    }

    @Override
    public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        wrapAdapter.setOnItemClickListener(recyclerView, this);

        // add footer
        fragment.extrasStub.setLayoutResource(R.layout.settings_footer_button);
        // inflate swaps the stub for the footer layout and returns it. A ViewStub inflates only
        // once, so a second setupRecycler on the same view would throw.
        View inflatedStub = fragment.extrasStub.inflate();
        setUnlinkButton((LinearLayout)inflatedStub);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Events that arrive between onPause and onResume are not delivered. isOngoing below
        // brings the dialog back in line with the pages request on return.
        LoginFactory.getBus().register(this);
        App.queue.registerListener(this);

        // A pages request still in flight shows the dialog; otherwise a dialog left open by a
        // login is closed.
        if(isOngoing()) {
            progressDialog.show();
        } else if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LoginFactory.getBus().unregister(this);
        App.queue.unregisterListener(this);
    }

    @Subscribe
    public void onFacebookUpdate(LoginTask.State state) {
        // Only login states of type 1 are handled, the same key used with LoginFactory.get in
        // onItemClick.
        if(state.type != 1) {
            return;
        }
        switch(state.state) {
            // State -1 dismisses the dialog and pops this screen off the back stack. State 1 only
            // swaps the message. State 3 dismisses it and fetches the pages. Other states leave
            // the dialog as it is.
            case -1: {
                progressDialog.dismiss();
                fragment.getFragmentManager().popBackStack();
                break;
            }
            case 1: {
                progressDialog.setMessage(fragment.getString(R.string.com_facebook_loading));
                break;
            }
            case 3: {
                progressDialog.dismiss();
                getFacebookPages();
                break;
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder vh) {
        if (position == 0) {

            // The dialog stays up until a login state or the pages request closes it.
            progressDialog.show();
            ((FacebookLoginTask) LoginFactory.get(1)).addPermission(FacebookLoginTask.PAGES_WRITE_PERMISSIONS).login(fragment.getActivity());
        }
    }

    private void setUnlinkButton(LinearLayout frameLayout) {

        Button button = (Button) frameLayout.findViewById(R.id.btn_footer);

        // configure additional changes for footer
        button.setOnClickListener(new UnlinkFacebookOnClickListener());
    }

    public void getFacebookPages() {
        // Sent with the account's credentials; its response body reaches onStatusUpdate as data,
        // where the services object is read.
        MjolnirRequest request = ObviTro.path("/v2/users/me/facebookPages").jsonpath("services").with(App.the().account()).raw();
        request.setTag(REQUEST_TAG_FB_PAGES);
        App.queue.add(request);
    }

    boolean isOngoing() {
        // Looks through the queue's ongoing requests for the pages tag, so a fetch started before
        // a pause is still detected.
        for(Request r : App.queue.ongoing()) {
            if(REQUEST_TAG_FB_PAGES.equals( r.getTag() )) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStatusUpdate(Request request, int status, Object data) {
        // Every request on the shared queue reports here; requests without the pages tag are
        // skipped.
        if(!REQUEST_TAG_FB_PAGES.equals( request.getTag() )) {
            return;
        }

        // The message is reset on each update because login state 1 may have replaced it with the
        // loading text.
        progressDialog.setMessage(App.the().getString(R.string.load_facebook_pages));

        // Statuses -1 and 0 show the dialog. Status 1 reports the Throwable and closes it. Status
        // 2 stores the services. Any other status leaves the dialog as it is.
        switch (status) {
            case -1:
            case 0: {
                progressDialog.show();
                break;
            }

            case 1: {
                Advice.AcidCat().throwsUp((Throwable) data);
                progressDialog.dismiss();
                break;
            }
            case 2: {

                try {
                     // The response's services object replaces the account's services and is
                     // saved, then a settings tap event carrying 7 goes out on the app bus.
                     Services services = new Services( new JSONObject(data.toString()).getJSONObject("services") );
                    App.the().account().services = services;
                    App.the().account().save();
                    Bus bus = BusService.get(fragment.getContext());
                    bus.post(new OnTap.Settings(7));
                } catch (Exception e) {
                    Advice.AcidCat().throwsUp(e);
                }

                // Closed whether or not parsing succeeded.
                progressDialog.dismiss();
                break;
            }
        }
    }

    /**
     * Handles the footer button. A primary Facebook link is refused with a toast. Otherwise a
     * confirm dialog appears; on OK it starts removal with argument 1, sets RESULT_OK and finishes
     * the activity without waiting for the task.
     */
    class UnlinkFacebookOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view)
        {
            // A missing services or facebook entry throws NullPointerException, which is caught
            // below, so the tap then does nothing.
            try{
                if ( App.the().account().services.facebook.primary )
                {
                    Toast.makeText( App.the(), fragment.getResources().getString( R.string.Facebook_Settings_Primary_Unlink ), Toast.LENGTH_LONG ).show();
                }
                else
                {
                    DialogUtil.getAlertDialogBuilder( fragment.getActivity() )
                            .setMessage(R.string.unlink_service_msg)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    new RemoveSocialMediaTask(1).start( App.the() );
                                    fragment.getActivity().setResult(Activity.RESULT_OK);
                                    fragment.getActivity().finish();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
            catch (NullPointerException nullPointerException)
            {
                // account services may be missing
            }
        }
    }
}
