/*
 * Shows the Facebook sharing settings, where the user can unlink Facebook or open the
 * page-selection screen. On create it gets a FragFacebook fragment with the settings read
 * permissions, adds a listener and runs a permission check. The pages button either fetches pages
 * right away or first asks for publish permissions; when it asks, a flag makes the listener fetch
 * pages once that request succeeds. The pages request is tagged and added to the shared App.queue.
 * This activity receives its status updates between onResume and onPause. On a successful response
 * it stores the account's services and starts FacebookSettingsPages.
 */
package com.cybetor.obvitro;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.cybetor.obvitro.fragment.FragFacebook;
import com.cybetor.obvitro.tasks.RemoveSocialMediaTask;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.Advice;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Services;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookSettings extends FragmentActivity implements Track.Page, ObservableRequestQueue.Listener {
	
	/**
	 * Marks the pages request in the shared queue, so isOngoing and onStatusUpdate can pick it out
	 * from unrelated requests.
	 */
	private static final String REQUEST_TAG_FB_PAGES = "FacebookSettings.REQUEST_TAG_FB_PAGES";
    private ProgressDialog progressDialog;
	private FragFacebook fragFacebook;
	/**
	 * Set only by the pages button when permissions are missing, and cleared on the next publish
	 * success, so one grant triggers at most one pages fetch.
	 */
	boolean requestExtraPermissions;

	FragFacebook.Listener listener = new FragFacebook.Listener() {

		@Override
		public void onRequestPublishSuccess(Account user) {
			// A publish success that the pages button did not ask for leaves the flag false and
			// fetches nothing.
			if(requestExtraPermissions) {
				requestExtraPermissions = false;
				getFacebookPages();
			}
		}

		@Override
		public void onConnectError(Throwable e) {}

		@Override
		public void onRequestPublishError(Throwable e) {}

		@Override
		public void onConnectSuccess(Account user) {}

		@Override
		public void inProgress(boolean value) {
			if (value) {
				progressDialog.setMessage(getString(R.string.com_facebook_loading));
			} else {
				progressDialog.dismiss();
			}
		}
    };

	@Override
	public String getPageName() {
		return "facebook settings";
	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragFacebook = FragFacebook.getOrCreate(getSupportFragmentManager(), FragFacebook.SETTINGS_READ_PERMISSIONS);
		fragFacebook.addListener(listener);
		// The listener is added before the check runs, so the check's callbacks reach this
		// activity.
		fragFacebook.executePermissionsCheck();

		setTitle(R.string.actionbar_sharingSettings);

		setContentView(R.layout.facebook_settings);
		findViewById(R.id.fb_unlink).setOnClickListener(new UnlinkFacebookOnClickListener());
		findViewById(R.id.facebook_post_pages_button).setOnClickListener(new FacebookPagesOnClickListener());

        progressDialog = DialogUtil.getProgressDialog(this);
        progressDialog.setMessage(getString(R.string.load_facebook_pages));
        // Not cancelable, so the dialog stays up until a status update or inProgress(false)
        // dismisses it.
        progressDialog.setCancelable(false);

		getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.settings_bg));
	}
	
	public void getFacebookPages() {
        // The request is raw, so its response body arrives unparsed in onStatusUpdate under status
        // 2 and is parsed there.
        MjolnirRequest request = ObviTro.path("/v2/users/me/facebookPages").jsonpath("services").with(App.the().account()).raw();
        request.setTag(REQUEST_TAG_FB_PAGES);
        App.queue.add(request);
	}

    @Override protected void onPause() {
        // Only the listener is removed; the tagged request stays in the queue and can be picked up
        // again in onResume.
        App.queue.unregisterListener(this);
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        App.queue.registerListener(this);
        // If the activity was recreated while the pages request was still pending, the dialog is
        // shown again, and the listener registered above receives the completion.
        if(isOngoing()) progressDialog.show();
    }

    boolean isOngoing() {
        // Returns true as soon as any ongoing request carries the pages tag.
        for (Request r : App.queue.ongoing())
            if(REQUEST_TAG_FB_PAGES.equals(r.getTag()))
                return true;
        return false;
    }

    @Override public void onStatusUpdate(Request request, int status, Object data) {
        // Updates for other tags are ignored; -1 and 0 show the dialog, 1 reports an error, 2
        // handles the response.
        if(REQUEST_TAG_FB_PAGES.equals(request.getTag())) {
            progressDialog.setMessage(getString(R.string.load_facebook_pages));
            switch (status) {
                case -1:
                case 0:
                    progressDialog.show();
                    break;
                case 1: // error
                    Advice.AcidCat().throwsUp((Throwable) data);
                    progressDialog.dismiss();
                    break;
                case 2: // raw response
                    try {
                        // The response text is parsed as JSON, and its "services" object replaces
                        // the account's services before the account is saved and the pages screen
                        // opens. A parse failure is reported, and the dialog is still dismissed
                        // after the try.
                        Services services = new Services(new JSONObject(data.toString()).getJSONObject("services"));
                        App.the().account().services = services;
                        App.the().account().save();

                        Intent i = new Intent(FacebookSettings.this, FacebookSettingsPages.class);
                        startActivity(i);
                    } catch (Exception e) {
                        Advice.AcidCat().throwsUp(e);
                    }

                    progressDialog.dismiss();
                    break;
            }
        }
    }

	class UnlinkFacebookOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// A primary Facebook link cannot be unlinked here and only shows a toast. When the
				// account has no services or no Facebook entry, the NullPointerException is
				// swallowed and the tap does nothing.
				if (App.the().account().services.facebook.primary) {
					Toast.makeText(App.the(), getResources().getString(R.string.Facebook_Settings_Primary_Unlink), Toast.LENGTH_LONG).show();
				} else {
					DialogUtil.getAlertDialogBuilder(FacebookSettings.this).setMessage(R.string.unlink_service_msg)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// unlink Facebook
							new RemoveSocialMediaTask(1).start(App.the());
							setResult(RESULT_OK);
							finish();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			} catch (NullPointerException e) {
				// not connected
			}
		}
	}

	class FacebookPagesOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// All three permissions are required to fetch directly. Otherwise only publish_actions
			// and manage_pages are requested, and the flag plus the dialog wait for the listener.
			if(fragFacebook.hasPermissions(Arrays.asList("email", "publish_actions", "manage_pages"))) {
				getFacebookPages();
			} else {
				fragFacebook.requestFacebookPublishPermissions(Arrays.asList("publish_actions", "manage_pages"));
				requestExtraPermissions = true;
                progressDialog.show();
			}
		}
	}

}
