/*
 * Builds the placeholder view for an empty friends list, choosing by whether the app has an
 * account. With an account, it inflates a layout whose button logs a tracking event and opens the
 * post-onboarding screen. Without one, it builds a sign-up prompt whose text, text width and image
 * come from the resource ids passed in. On a phone in landscape, that prompt lays its image and
 * text side by side.
 */
package com.cybetor.obvitro.widgets;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.LoginSignUpActivity;
import com.cybetor.obvitro.PostOnboardingActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.Track;

public class NoFriendsEmptyView {

	/**
	 * Returns a detached view, inflated with a null parent, so the caller must add it to a
	 * container itself.
	 */
	static public View build(final Activity activity) {
		return App.the().hasAccount() ? buildEmptyFriendsButton(activity) :
                buildTBSUemptyView(activity, R.string.tbsu_header,
                        R.dimen.tbsu_empty_view_friends_text_width, R.drawable.ic_empty_friends);
	}

	static private View buildEmptyFriendsButton(final Activity activity) {
		View view = View.inflate(activity, R.layout.empty_friends, null);
		view.findViewById(R.id.empty_friends_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                Track.event("access find friends");
				// The cast holds because the layout was inflated with the activity as its context.
				Activity a = (Activity) v.getContext();
				a.startActivity(PostOnboardingActivity.intent(a, 2, true, false));
				a.overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
			}
		});
		return view;
	}

	/**
	 * Public and fully parameterised, so the same sign-up prompt can be shown with any text, width
	 * and image resources.
	 */
	static public View buildTBSUemptyView(final Activity activity, int txtResId, int txtWidthResId, int imageRes) {
		final DeviceInfo di = new DeviceInfo(activity.getResources());
        View v = View.inflate(activity, R.layout.tbsu_empty_view, null);
        v.findViewById(R.id.tbsu_empty_view_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				LoginSignUpActivity.openSignUp(activity, "access signup");
            }
        });
        TextView txt = (TextView) v.findViewById(R.id.tbsu_empty_view_text);
        txt.setText(txtResId);
        // Replaces the text width with the given dimension, in pixels. It edits the params in
        // place before the view is ever laid out.
        txt.getLayoutParams().width = v.getResources().getDimensionPixelSize(txtWidthResId);
        ImageView iv = (ImageView) v.findViewById(R.id.tbsu_empty_view_image);
        iv.setImageResource(imageRes);
		// On a phone in landscape only, switching the stack to horizontal puts the image beside
		// the text, and the text is left-aligned to suit that.
		if (di.isPhone() && di.isLandscape()) {
			LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.tbsu_empty_view_linear_layout);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			txt.setGravity(Gravity.LEFT);
		}
        return v;
    }
}
