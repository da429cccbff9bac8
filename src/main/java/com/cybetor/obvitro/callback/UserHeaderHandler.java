/*
 * Turns taps on a user header into actions. It routes edits to settings, sends guests to sign-up
 * before following, starts follow or unfollow tasks, opens profile pictures full screen and passes
 * tapped text entities to the navigation listener. The activity and listener given to the
 * constructor are used by every callback.
 */
package com.cybetor.obvitro.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.FullscreenActivity;
import com.cybetor.obvitro.LoginSignUpActivity;
import com.cybetor.obvitro.SettingsActivity;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.tasks.EE_FollowTask;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.UserHeaderView;
import com.obvitro.chips.Linkify;
import com.obvitro.sdk.User;

public class UserHeaderHandler implements UserHeaderView.Listener {
	private final Activity activity;
	private final NavigationIntent.Listener navigation;

	public UserHeaderHandler(Activity a, NavigationIntent.Listener listener) {
		this.activity = a;
		this.navigation = listener;
	}

	@Override
	public void onEditProfileTap(View v) {
        Track.event("access edit profile");
		SettingsActivity.start(activity, true);
	}

	@Override
	public void onFollowTap(View v, User user) {
		// Without an account the tap only opens sign-up, tagged with "follow"; no event is tracked
		// and no task starts.
		if (!App.the().hasAccount()) {
			LoginSignUpActivity.openSignUp(activity, "follow");
		} else {
			// The event name and the task's target state both come from the current following
			// flag. For example, following == true tracks "unfollow" and starts the task with
			// false.
			String event = user.following ? "unfollow" : "follow";
			Track.event(event);
			new EE_FollowTask(user.id, !user.following).start(activity);
		}
	}

	@Override
	public void onProfilePicTap(View v, User user) {
		// Tapping your own picture opens settings. Another user's picture opens full screen only
		// when it has a thumbnail URL; otherwise the tap does nothing.
		if(App.isSelf(user)) {
			SettingsActivity.start(activity, true);
		} else {
			if (!TextUtils.isEmpty(user.thumbUrl)) {
				Intent intent = FullscreenActivity.launchIntent(activity, user);
				FullscreenActivity.startFromView(v, intent, null, null);
			}
		}
	}

	@Override
	public void onBubbleClicked(View v, Linkify.Entity entity) {
		// Prevents double tapping (e.g. opening the same screen twice)
		if (Debounce.d("click", 333)) return;

		// The entity is turned into a navigation bundle and handed to the listener given at
		// construction.
		Bundle b = NavigationIntent.handleBubbleEntity(entity, activity);
        navigation.navigateTo(b);
	}
}
