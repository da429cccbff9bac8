/*
 * Shows a user list for finding friends and changes shape with the serviceType argument: 0 adds a
 * header with Facebook, Twitter and email-invite buttons, while 1 and 2 list Facebook or Twitter
 * friends under matching titles. Two onboarding flags read in onCreate decide between an up arrow
 * and a Done button in the action bar; the Done button marks the first run as done and leaves the
 * activity. Request status changes drive the progress spinner and the Done button. doneStatus
 * holds the button's visibility until the menu is built. ContactDeclutter turns a page of contacts
 * into the user objects they wrap.
 */
package com.cybetor.obvitro.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.Advice;
import com.cybetor.obvitro.widgets.ConfirmButton;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Account;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindFriends extends UserListFragment {

    /**
     * Set only when onCreateOptionsMenu inflates the confirm button; otherwise it stays null.
     */
    ConfirmButton done;
    private boolean startedFromMain;
    private boolean automatic;

    private static FindFriends create(Bundle args) {
        FindFriends fragment = new FindFriends();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If a fragment already exists under the tag computed from the request builder, it is returned
     * as is and the passed args are not applied to it.
     */
    public static FindFriends getOrCreate(FragmentManager fm, Bundle args) {
        RequestBuilder rb = (RequestBuilder) args.getSerializable("NavigationIntent.key.requestBuilder");
        FindFriends fragment = (FindFriends) fm.findFragmentByTag(TAG(rb));
        if (fragment == null) {
            fragment = create(args);
        }
        return fragment;
    }

    /**
     * Only the connect results act: success opens the Facebook friends list (service 1), and
     * failure is shown through Advice. The publish and progress callbacks do nothing.
     */
    FragFacebook.Listener fbListener = new FragFacebook.Listener() {
		@Override
		public void inProgress(boolean visible) {
		}
		
		@Override
		public void onRequestPublishError(Throwable t) {
		}
		
		@Override
		public void onRequestPublishSuccess(Account account) {
		}
		
		@Override
		public void onConnectSuccess(Account account) {
            getNavigation().navigateTo(NavigationIntent.getFindFriends(1));
		}
		
		@Override
		public void onConnectError(Throwable t) {
			Advice.AcidCat().throwsUp(t);
		}
	};

    /**
     * -1 means no pending visibility; otherwise it holds View.GONE or View.VISIBLE, to apply once
     * done exists.
     */
    int doneStatus = -1;

    @OnClick({R.id.facebook, R.id.twitter, R.id.invite})
    public void onHeaderClick(View v) {
        // This event is sent only in the email branch and the already-connected branches. An
        // unconnected service sends a separate connect event instead.
        Track.Event e = new Track.Event("invite friends");
        Intent intent;
        switch (v.getId()) {
            case R.id.invite:
                e.param("service name", "email").send();

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_friends_app_mail_subject));

                // The current user's id is formatted into the mail body string.
                String mail = String.format(getResources().getString(R.string.invite_friends_app_mail), App.the().account().user.id);
                intent.putExtra(Intent.EXTRA_TEXT, mail);
                Intent chooser = Intent.createChooser(intent, getString(R.string.send_email));
                startActivity(Tools.testIntent(chooser, intent));
                break;

            case R.id.facebook:
                // Service 1 is Facebook here. When it is not connected, the Facebook fragment runs
                // the connect flow, and fbListener navigates on success.
                if (!Account.isServiceConnected(1)) {
                    new Track.Event("connect to service").param("service name", "facebook").send();
                    FragFacebook fbFrag = FragFacebook.getOrCreate(getActivity().getSupportFragmentManager(), FragFacebook
                            .SETTINGS_READ_PERMISSIONS);
                    fbFrag.connectToFb(fbListener);
                }
                else {
                    e.param("service name", "facebook").send();
                    getNavigation().navigateTo(NavigationIntent.getFindFriends(1));
                }
                break;
            case R.id.twitter:
                if (!Account.isServiceConnected(2)) {
                    new Track.Event("connect to service").param("service name", "twitter").send();
                    // Twitter is connected through a sharing-link popup instead; its friend list
                    // opens only on a later click, once the service is connected.
                    SettingsSharingLinkPopup.get(2).show(getFragmentManager(), SettingsSharingLinkPopup.TAG(2));
                }
                else {
                    e.param("service name", "twitter").send();
                    getNavigation().navigateTo(NavigationIntent.getFindFriends(2));
                }
                break;
        }

    }
	
	@Override
	protected int getFlags() {
		return 1027;
	}
	
	@Override
	protected boolean isActionBarFragment() {
		return true;
	}

	@Override
	protected int getTitleId() {
		// A missing key reads as 0, which gives the generic find-friends title.
		int serviceType = getArguments().getInt("NavIntent.key.serviceType");
		switch (serviceType) {
			case 1:
				return R.string.label_your_facebook_friends;
			case 2:
				return R.string.label_your_twitter_friends;
		}
		
		return R.string.label_find_friends;
	}
	
	@Override
	protected void onCreateHeaderView() {
		int serviceType = getArguments().getInt("NavIntent.key.serviceType");
		// Checking for 0 keeps the service buttons off the Facebook and Twitter friend lists.
		if (serviceType == 0) {
			// the header with the service buttons is only shown when no service is selected
			View header = LayoutInflater.from(getActivity()).inflate(R.layout.find_frinds_control_fragment, null);
			addHeaderView(header);
			ButterKnife.bind(this, header);
			// On tablets the list's top padding is set to 0, while the other sides keep their
			// values.
			if (new DeviceInfo(getResources()).isTablet()) {
				AbsListView l = listView();
				l.setPadding(l.getPaddingLeft(), 0,
						l.getPaddingRight(), l.getPaddingBottom());
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Both flags are read from the arguments before super.onCreate, so they are already set
        // for anything the superclass does during creation.
        startedFromMain = getArguments().getBoolean("PostOnboardingActivity.KEY_STARTED_FROM_MAIN", false);
        automatic = getArguments().getBoolean("PostOnboardingActivity.KEY_AUTOMATIC", false);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setupActionBar(ActionBar ab) {
		super.setupActionBar(ab);
		
		// up is only enabled when started from main and not automatically
		if (automatic || !startedFromMain) {
			// In this case the up arrow is hidden only when the back stack is empty; otherwise the
			// superclass setting stays.
			if (getFragmentManager().getBackStackEntryCount() == 0) {
				ab.setDisplayHomeAsUpEnabled(false);
			}
		} else {
			ab.setDisplayHomeAsUpEnabled(true);
		}
        getActivity().setProgressBarIndeterminate(true);
	}

	@Override
	public void onRequestStatusChanged(boolean isActive, boolean appendMode) {
		super.onRequestStatusChanged(isActive, appendMode);
		
        if (!appendMode) {
            // Append loads of further pages never change these. For a fresh load the spinner shows
            // only while loading into an empty list, so a reload over existing rows keeps the
            // spinner off and Done visible.
            isActive = isActive && adapter().getCount() == 0;
            getActivity().setProgressBarIndeterminateVisibility(isActive);
            if (done != null) {
                done.setVisibility(isActive ? View.GONE : View.VISIBLE);
                doneStatus = -1;
            }
            else {
                // The menu may be built after the first status change, so the wanted visibility is
                // held here and applied in onCreateOptionsMenu.
                doneStatus = isActive ? View.GONE : View.VISIBLE;
            }
        }

	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// confirm button shown in the action bar
		if (automatic || !startedFromMain) {
			inflater.inflate(R.menu.menu_confirm_button, menu);
			MenuItem mi = menu.findItem(R.id.menu_item_confirm_button);
			mi.setTitle(R.string.done);
            mi.expandActionView();

			done = (ConfirmButton) mi.getActionView();
			done.setOnClickListener(doneClick);
            done.setText(R.string.done);

            // Applies a visibility stored by onRequestStatusChanged before the button existed,
            // then clears it so it is not applied twice.
            if (doneStatus != -1) {
                done.setVisibility(doneStatus);
                doneStatus = -1;
            }
        }
	}
	
	View.OnClickListener doneClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SharedPreferences pref = App.the().getSharedPreferences("obvitroPrefs", Context.MODE_PRIVATE);
			// firstRun is cleared in the app preferences in both branches before leaving.
			pref.edit().putBoolean("firstRun", false).apply();
			// When started from the main screen, the activity finishes with a back transition
			// chosen by automatic. Otherwise MainActivity is started first and this activity is
			// finished.
			if (startedFromMain) {
				getActivity().finish();
				if (automatic) {
					getActivity().overridePendingTransition(R.anim.bottom_up_in_back, R.anim.bottom_up_out_back);
				} else {
					getActivity().overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
				}
			} else {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		}
	};
	
	public static final class ContactDeclutter extends PathDeclutter {
		public ContactDeclutter() {
			super("contacts");
		}

		@Override
		public JSONArray jsonArray(JSONObject pagedJson) {
			// Takes the array the superclass extracts for the contacts path and keeps only each
			// entry's user object. For example, the entries {user:A}, {} and a plain string give
			// just [A].
			JSONArray paged = super.jsonArray(pagedJson);
			JSONArray jarray = new JSONArray();

			// collect the user of each contact
			for (int i = 0; i < paged.length(); i++) {
				JSONObject o = paged.optJSONObject(i);
				if (o != null) {
					o = o.optJSONObject("user");
					if(o != null)
						jarray.put(o);
				}
			}

			return jarray;
		}
	}
}
