package com.cybetor.obvitro.drawables;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.AverageColorCalculation;
import com.obvitro.sdk.Account;

/**
 * Color drawable that follows the average color
 * of the signed-in user's profile picture.
 */
public class UserColorDrawable extends AutoTransitionColorDrawable
	implements AverageColorCalculation.NewColorListener {

	/**
	 * One shared calculator per process holds the current color. Every drawable subscribes to it,
	 * so a new drawable starts from the last computed color.
	 */
	private static class ConstantState extends AverageColorCalculation 
	implements SharedPreferences.OnSharedPreferenceChangeListener {
		private static ConstantState instance;

		/**
		 * Lazy creation. init() repeats the null check under the class lock, so concurrent first
		 * calls create a single instance.
		 */
		static ConstantState get() {
			if(instance == null) init();
			return instance;
		}

		private static synchronized void init() {
			if(instance == null) 
				instance = new ConstantState();
		}

		private ConstantState() {
			super("UserColorDrawableThread", 2, 2, .07f);
			setUser(App.the().account());
			Account.registerListener(App.the(), this);
		}

		/**
		 * A missing account or user leaves the current color unchanged.
		 */
		private void setUser(Account a) {
			if(a != null && a.user != null) {
				// return color to default when the user has no profile picture
				if(TextUtils.isEmpty(a.user.thumbUrl))
					resetColor();
				else {
					String url = a.user.thumbUrl(App.the().getResources().getDimensionPixelOffset(R.dimen.nav_drawer_profile_image_size));
					setColorUrl(url);
				}
			}
		}

		/**
		 * Any change reported through Account.registerListener re-reads the account and recomputes
		 * the color.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			setUser(App.the().account());
		}
	}

	public static UserColorDrawable get() {
		return new UserColorDrawable(ConstantState.get().getCurrentColor());
	}

	private UserColorDrawable(int startColor) {
		super(startColor);
		ConstantState.get().addListener(this);
	}

	private boolean isActionBarBackground;

	/**
	 * As an action bar's background (or its drop-down list's), the color is drawn opaque, so
	 * nothing shows through. Returns this drawable, for the caller to set.
	 */
	public UserColorDrawable setIsActionBarBackground(boolean isActionBarBackground) {
		this.isActionBarBackground = isActionBarBackground;
		if (isActionBarBackground) setAlpha(0xFF);
		return this;
	}

	@Override
	public int getOpacity() {
		return isActionBarBackground ? PixelFormat.OPAQUE : super.getOpacity();
	}

	@Override
	public void onNewColor(int color) {
		setColor(color);
	}
}
