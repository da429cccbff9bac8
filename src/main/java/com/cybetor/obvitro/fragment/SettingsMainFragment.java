/*
 * Settings menu screen. ButterKnife binds one click handler to every listed row. A row either
 * builds a subscreen fragment, which the code at the end swaps into R.id.content with animations
 * and a back-stack entry, or it opens an external app or a dialog and leaves fragment null so no
 * transaction runs. Rate and feedback return at once after starting their activity.
 */
package com.cybetor.obvitro.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.utils.DialogUtil;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;

import java.util.Locale;

public class SettingsMainFragment extends TrackFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_settings_main, container, false);
		ButterKnife.bind(this, v);
		return v;
	}

	@Override
	protected void onBecomeVisible() {
		super.onBecomeVisible();
		getActivity().setTitle(R.string.actionbar_settings);
	}

	/**
	 * The ids in the annotation and the switch cases must stay in step; an id bound here with no
	 * case does nothing.
	 */
	@Override
	@OnClick({R.id.settings_email_pw, R.id.settings_profile, R.id.settings_sharing, R.id.settings_rate,
			R.id.settings_feedback, R.id.settings_logout, R.id.settings_about, R.id.settings_faq,
			R.id.settings_notifications, R.id.settings_nsfw, R.id.settings_photo_credits})
	public void onClick(View v) {
		Fragment fragment = null;
		switch (v.getId()) {
			case R.id.settings_photo_credits:{
				// Photo credits come from NavigationIntent rather than from a direct constructor.
				fragment = NavigationIntent.getFragment(getFragmentManager(), NavigationIntent.getPhotoCredits());
				break;
			}
			case R.id.settings_nsfw: {
				fragment = new SettingsNSFW();
				break;
			}
			case R.id.settings_profile: {
				Track.event("access edit profile");
				fragment = new SettingsEditProfileFragment();
				break;
			}
			case R.id.settings_sharing: {
				fragment = new SettingsSharingFragment();
				break;
			}
			case R.id.settings_notifications: {
				fragment = new SettingsNotificationFragment();
				break;
			}

			case R.id.settings_email_pw: {
				fragment = new SettingsEmailPassFragment();
				break;
			}

			case R.id.settings_about: {
				fragment = new SettingsAboutFragment();
				break;
			}

			case R.id.settings_faq: {
				showFAQ();
				break;
			}

			case R.id.settings_rate: {
				// A missing store app is ignored, so the click then does nothing.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cybetor.obvitro"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return;
			}

			case R.id.settings_feedback: {

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
				intent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback");
				// Fills the mail body with build version, device, user id, display language and
				// firmware, so a report carries its context.
				intent.putExtra(
						Intent.EXTRA_TEXT,
						"Android Version: " + App.mBuildVersion + "\nDevice: " + App.the().mDevice
						+ "\nUser-ID: " + App.the().account().user.id
						+ "\nLanguage: " + Locale.getDefault().getDisplayLanguage()
						+ "\nFirmware: " + App.the().mFirmware + "\n\n");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Wraps the send intent in a chooser; Tools.testIntent receives both the chooser
				// and the plain intent.
				startActivity(Tools.testIntent(Intent.createChooser(intent, "Email"),intent));
				return;
			}

			case R.id.settings_logout: {
				showLogoutDialog();
				break;
			}
		}
		// fragment is null for the FAQ and logout rows, so only subscreen rows reach the
		// transaction.
		if (fragment!=null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.frag_in, R.anim.frag_out, R.anim.frag_in_back, R.anim.frag_out_back);
			// addToBackStack lets Back return to this menu.
			transaction.replace(R.id.content, fragment).addToBackStack(null).commit();
		}
	}

    public void showLogoutDialog() {
        Track.event("log out");
        LogoutDialogFragment frag = new LogoutDialogFragment();
        Bundle args = new Bundle();
        // The title goes through the arguments, which onCreateDialog reads and which persist if
        // the dialog fragment is recreated.
        args.putInt("title", R.string.Obvitro_dialog_logout_confirmation);
        frag.setArguments(args);
        // Uses the child fragment manager, so the dialog belongs to this fragment.
        frag.show(getChildFragmentManager(), "dialog");
    }

	public void showFAQ(){
		Track.event("faq");
		try {
			String url = "https://helpdesk.example/hc";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			// Any failure to open the help page, including having no app to view it, is swallowed.
			startActivity(i);
		} catch (Throwable t) {}
	}

	public static class LogoutDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");
            // The positive button has the cancel label and only dismisses. The negative button has
            // the OK label, tracks the event and calls Tools.byeByeMitte with the activity.
            return DialogUtil.getAlertDialogBuilder(getActivity())
                    .setTitle(title)
                    .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dismiss();
                        }
                    }).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Track.event("confirm logout");
                            Tools.byeByeMitte(getActivity());
                        }
                    }).create();
        }
    }

	@Override
	public String getPageName() {
		return "settings";
	}
}
