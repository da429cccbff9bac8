/*
 * Hosts the settings fragments under a toolbar and opens either edit profile or the main settings,
 * depending on an intent extra. It uses forward animations when it starts and back animations when
 * it finishes. Navigation requests are passed on to MainActivity, and Google sign-in results go to
 * GooglePlusFragment.
 */
package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.fragment.GooglePlusFragment;
import com.cybetor.obvitro.fragment.SettingsEditProfileFragment;
import com.cybetor.obvitro.fragment.SettingsMainFragment;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.utils.Track;

public class SettingsActivity extends BaseActivity
						implements NavigationIntent.Listener {

	/**
	 * Boolean extra read in onCreate; when absent, it defaults to false and the main settings
	 * fragment opens.
	 */
	public static final String KEY_JUMP_TO_EDIT_PROFILE = "com.cybetor.obvitro.SettingsActivity.KEY_JUMP_TO_EDIT_PROFILE";

	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.content)
	FrameLayout content;

    /**
     * Starts this activity with the flag set and plays the forward transition that finish later
     * reverses.
     */
    public static void start(Activity caller, boolean jumpToEditProfile) {
		Intent i = new Intent(caller, SettingsActivity.class);
		i.putExtra(KEY_JUMP_TO_EDIT_PROFILE, jumpToEditProfile);
		caller.startActivity(i);
		caller.overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_toolbar_content);

		ButterKnife.bind(this);
		setupUpFinish(toolbar);

		boolean jumpToEditProfile = getIntent().getBooleanExtra(KEY_JUMP_TO_EDIT_PROFILE, false);
		// On recreation the fragment manager restores the existing fragment, so the initial
		// fragment is added only on a fresh start.
		if(savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content, jumpToEditProfile ? new SettingsEditProfileFragment() : new SettingsMainFragment())
					.commit();
		}

		getWindow().setBackgroundDrawableResource(R.color.darkgrey);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Track.event("back_to_prev");
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the back animations override the default exit transition.
		overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
	}

	@Override
	public boolean navigateTo(Bundle b) {
		// Every bundle is wrapped in an intent for MainActivity under a fixed key, and true is
		// always returned; the two-argument overload ignores isTopLevel.
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("NavigationIntent.key.navigationIntentBundle", b);
		startActivity(i);
		overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
		return true;
	}

	@Override
	public boolean navigateTo(Bundle b, boolean isTopLevel) {
		return navigateTo(b);
	}

	// delegate activity results back to the respective fragments
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request code RC_SIGN_IN go straight to GooglePlusFragment, and all other codes take
		// the default path.
		if (requestCode == GooglePlusFragment.RC_SIGN_IN) {
			GooglePlusFragment.get(this.getSupportFragmentManager()).onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
