/*
 * Shows one user as a round avatar, two text lines and a follow or invite button. On phones it is
 * a horizontal row; on tablets it is a vertical, padded card. init fixes the mode, avatar size and
 * child views once, at construction. setUser or setUserInvited copies the user's fields into
 * title, subtitle, url and the button flags, which fillData then pushes to the views and to
 * Picasso. Clicks on the row or the avatar report onUserClick, while button clicks update the
 * button locally and then report onFollowClick.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.CirclePlaceholder;
import com.cybetor.obvitro.drawables.SlidingDrawable;
import com.cybetor.obvitro.utils.CircleTransform;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.User;
import com.squareup.picasso.Picasso;

public class UserView extends LinearLayout implements View.OnClickListener {
	/**
	 * One static transform is shared by every instance's Picasso requests.
	 */
	private static final CircleTransform circle = CircleTransform.get();
	private String title, subtitle;
	private String url;

	private Button button;
	private SlidingDrawable buttonDrawable;
	private PressStateImageView image;
	private TextView txtTitle;
	private TextView txtSubtitle;

	/**
	 * Set by setUser or setUserInvited and read by fillData to show or hide the button and choose
	 * its state.
	 */
	boolean buttonIsVisible;
	boolean buttonIsChecked;

	boolean isInvited;
	/**
	 * When true, the button means invite instead of follow, both for labels and in onClick.
	 */
	boolean isInviteMode;

	private UserClickListener userClickListener;

	private User user;
	/**
	 * Stays 0 until init runs; it sizes both the thumbnail URL and Picasso's resize.
	 */
	private int avatarSize = 0;
	private CirclePlaceholder circlePlaceholder = new CirclePlaceholder();
	private Integer numCols;
	private boolean isSlideShow;

	boolean isTablet;

	public UserView(Context context) {
		super(context);
		init();
	}

	public UserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public UserView(Context context, boolean isSlideShow) {
		super(context);
		// Assigned before init because init reads it to pick the tablet background and button
		// style.
		this.isSlideShow = isSlideShow;
		init();
	}

	private void init() {
		isTablet = App.getDeviceInfo().isTablet;
		if (!isTablet) {
			setBackgroundResource(R.drawable.xml_useralbum_bg);
			setGravity(Gravity.CENTER_VERTICAL);

			avatarSize = getResources().getDimensionPixelSize(R.dimen.user_album_image_size);
		}
		else {
			// The same margin insets the background drawable and pads the content, so the children
			// stay inside the visible card.
			final int marginHalf = (int) getResources().getDimensionPixelSize(R.dimen.margin_big);

			InsetDrawable id = new InsetDrawable(getResources().getDrawable(isSlideShow ? R.drawable.xml_useralbum_trans_bg : R.drawable.xml_useralbum_bg), marginHalf);

			setPadding(marginHalf, marginHalf, marginHalf, marginHalf);
			setBackgroundDrawable(id);

			setGravity(Gravity.CENTER_HORIZONTAL);

			float cols = numCols == null ? getResources().getInteger(R.integer.number_grid_cols) : numCols;
			float w = App.the().getScreenWidth();
			// With 3 columns, a 1200 px screen, and dp2px(136)=272 and dp2px(32)=64, this gives
			// (1200 - (816 + 64)) / 3 = 106 px.
			avatarSize = (int) ((w - (Tools.dp2px(136) * cols + Tools.dp2px(32))) / cols);
		}

		setOrientation(isTablet ? VERTICAL : HORIZONTAL);
		// Attaching to this view makes the inflated children its own, which the findViewById calls
		// below rely on.
		LayoutInflater.from(getContext()).inflate(R.layout.view_user_album, this,
				true);

		image = (PressStateImageView) findViewById(R.id.user_album_profile_pic);
		txtTitle = (TextView) findViewById(R.id.user_album_username);
		txtSubtitle = (TextView) findViewById(R.id.user_album_handle);
		button = (Button) findViewById(R.id.user_album_button);

		setOnClickListener(this);
		image.setOnClickListener(this);
		button.setOnClickListener(this);

		if (!isTablet) {
			Resources r = getResources();
			// setButtonSelected uses state 1 of this drawable for selected and 0 otherwise.
			buttonDrawable = new SlidingDrawable(
					r.getDrawable(R.drawable.button_follow_plus),
					r.getDrawable(R.drawable.button_follow_check),
					Tools.defaultState(r.getDrawable(R.drawable.xml_white_button)),
					Tools.defaultState(r.getDrawable(R.drawable.xml_green_button)));
			button.setBackgroundDrawable(buttonDrawable);
		}
		else {
			image.setStaySquared(true);
			if (isSlideShow) button.setBackgroundResource(R.drawable.xml_grey_transp_button);
		}
	}

	public void setUser(User user) {
		this.user = user;

		// Reset so that a reused view previously bound in invite mode shows follow labels.
		isInviteMode = false;

		if (user == null) {
			clearData();
		} else {
			title = user.fullname;
			subtitle = user.nickname;
			url = user.thumbUrl(avatarSize);

			// Hides the button on the signed-in user's own entry.
			buttonIsVisible = !App.isSelf(user.id);
			buttonIsChecked = user.following;

			fillData();
			// Also runs when the button is hidden, so previousId and the button state follow the
			// new user.
			setButtonSelected(user.following, false);
		}
	}

	public void setUserInvited(User user, boolean invited) {
		this.user = user;
		this.isInvited = invited;

		isInviteMode = true;

		if (user == null) {
			clearData();
		} else {
			title = user.fullname;
			subtitle = user.nickname;
			url = user.thumbUrl(avatarSize);

			buttonIsVisible = true;
			buttonIsChecked = invited;

			fillData();
			setButtonSelected(invited, false);
		}
	}

	private void clearData() {
		// Cancels any pending load so a late image for the previous user cannot land in this
		// reused view.
		Picasso.with(getContext()).cancelRequest(image);
		image.setImageResource(R.drawable.xml_pressed_state_circle);
		txtTitle.setText("");
		txtSubtitle.setText("");
		// GONE frees the button's space, whereas fillData's INVISIBLE keeps it.
		button.setVisibility(View.GONE);
	}

	private void fillData() {
		// The placeholder is coloured on tablets and alpha-based on phones, derived from the URL.
		Picasso.with(getContext())
			.load(url)
			.tag(App.PICASSO_TAG)
			.placeholder(isTablet ? circlePlaceholder.setColor(url) : circlePlaceholder.setAlpha(url))
			.transform(circle)
			.resize(avatarSize, avatarSize)
			.error(R.drawable.signup_defaultuser)
			.into(image);

		txtTitle.setText(title);
		txtSubtitle.setText(subtitle);
		if (buttonIsVisible) {
			button.setVisibility(View.VISIBLE);
			setButtonSelected(buttonIsChecked, false);
		}
		else {
			button.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The row itself maps to -1, which cannot clash with a resource id, so it shares the
		// avatar branch.
		switch(v == this ? -1 : v.getId()) {
			case -1:
			case R.id.user_album_profile_pic:
				if (userClickListener != null && user != null)
					userClickListener.onUserClick(this, user);
				break;

			case R.id.user_album_button:

				if (userClickListener != null && user != null) {
					// Without an account, the button's look is left unchanged, but the listener is
					// still told.
					if (App.the().hasAccount()) {
						if (isInviteMode) {
							// Once invited, further taps return before the listener is called.
							if (isInvited)
								return;
							else {
								isInvited = true;
							}

							setButtonSelected(true, true);
						} else
							setButtonSelected(!user.following, true);

					}

					userClickListener.onFollowClick(this, user);
				}
				break;
		}
	}

	public void setUserClickListener(UserClickListener followClickListener) {
		userClickListener = followClickListener;
	}

	public interface UserClickListener {
		public void onUserClick(View user, User userRaw);
		public void onFollowClick(View user, User userRaw);
	}

	/**
	 * Starts empty, matching getCurrentId for a null user.
	 */
	String previousId = "";

	private String getCurrentId() {
		return user != null ? user.id : "";
	}

	// in order to stop twitch with async calls, we need to
	// keep last id and if we get the same id with the same value
	// we skip animation.
	private void setButtonSelected(boolean value, boolean animate) {
		if (!isTablet) {
			// The state is skipped only if an animation is running, the call is not animated, and
			// the user is unchanged. For example, a rebind of the same id during a click animation
			// leaves the animation running, while a different id applies the state at once.
			if (!(buttonDrawable.isAnimating() && !animate && previousId.equals(getCurrentId()))) {
				buttonDrawable.setState(value ? 1 : 0, animate);
			}
		}
		else {
			// Tablets use plain backgrounds and text labels instead of the sliding drawable.
			button.setBackgroundResource(value ? R.drawable.xml_green_button : R.drawable.xml_white_button);
			button.setTextColor(value ? color(R.color.white) : color(R.color.black));
			if (user != null)
				button.setText(value ? (isInviteMode ? R.string.action_invited : R.string.action_following) : (isInviteMode ? R.string.action_invite : R.string.action_follow));
		}

		previousId = getCurrentId();
	}

	/**
	 * Reads application resources, so it needs no view instance.
	 */
	public static int color(int resourceId) {
		return App.the().getResources().getColor(resourceId);
	}

	/**
	 * Stored as an Integer; when null, init falls back to the number_grid_cols resource.
	 */
	public void setNumCols(int numCols) {
		this.numCols = numCols;
	}
}
