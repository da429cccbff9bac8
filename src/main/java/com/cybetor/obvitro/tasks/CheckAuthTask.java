/*
 * Re-validates the current account's access token against the server on a background thread, but
 * only when a check is due or the caller forces one. shouldCheck decides this from values kept in
 * SharedPreferences. After a successful ObvitroApiV2.checkAuth, recordChange stores the returned
 * user id, token, time and app version for the next comparison. Any exception is kept in a field
 * and handed to Advice.AcidCat().throwsUp in onPostExecute on the main thread.
 */
package com.cybetor.obvitro.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.widgets.Advice;
import com.obvitro.poll.AsyncTaskCompat;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObvitroApiV2;

public class CheckAuthTask extends AsyncTaskCompat<Void, Void, Account>
{
	/**
	 * 8 × 60 × 60 × 1000 = 28,800,000 ms, which fits easily in the int arithmetic used to compute
	 * it.
	 */
	public final static long CHECK_PERIOD = 8 * 60 * 60 * 1000; //check only every 8 hours
	public final static String PREFS_NAME = CheckAuthTask.class.getSimpleName();

	private App ac;
	private Account currentUser;
	private Exception e;
	private boolean forceCheck;

	public CheckAuthTask(App ac, Account current)
	{
		this(ac, current, false);
	}

	public CheckAuthTask(App ac, Account current, boolean forceCheck)
	{
		this.ac = ac;
		this.currentUser = current;
		this.forceCheck = forceCheck;
	}

	@Override
	protected Account doInBackground(Void... params)
	{
		try
		{
			// With no user or an empty token no request is made and null is returned, so
			// onPostExecute does nothing.
			if (currentUser != null && !TextUtils.isEmpty(currentUser.access_token()))
			{
				if (shouldCheck() || forceCheck)
				{
					Log.i(this, "checking user...");
					Account account = ObvitroApiV2.checkAuth();
					recordChange(account);
					return account;
				}
				Log.i(this, "no need to check user");
			}
		}
		catch (Exception e)
		{
			this.e = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Account account)
	{
		if (account != null)
		{
			Log.i(this, "updating user object");
		}
		else if (e != null)
		{
			Advice.AcidCat().throwsUp(e);
		}
	}

	public boolean shouldCheck()
	{
		SharedPreferences prefs = ac.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long checkTime = prefs.getLong("checkTime", 0);
		String userId = prefs.getString("userId", null);
		String token = prefs.getString("token", null);
		int version = prefs.getInt("version", 0);
		long period = System.currentTimeMillis() - checkTime;

		// Missing prefs force a check: on first run checkTime defaults to 0, so period is the full
		// epoch time, far above 28,800,000. A stored version that differs from the installed one,
		// as after an update, also forces a check.
		if (period > CHECK_PERIOD || TextUtils.isEmpty(userId) || TextUtils.isEmpty(token) || version != getAppVersion())
		{
			Log.i(this, "Need to check user auth");
			return true;
		}

		// This local shadows the field, so the comparison uses the app's account rather than the
		// one passed to the constructor.
		Account currentUser = ac.account();

		if (currentUser == null)
		{
			return false;
		}

		String currentUserId = currentUser.user.id;
		String currentToken = currentUser.access_token();

		// check only when tokens/user differ or it's been some time (e.g. 8 hours)
		if (!userId.equals(currentUserId) || !token.equals(currentToken) || (period >= CHECK_PERIOD))
		{
			Log.i(this, "High time to check user");
			return true;
		}
		else
		{
			Log.i(this, "Don't check user, too early");
			return false;
		}
	}

	public void recordChange(Account me)
	{
		if (me != null)
		{
			SharedPreferences prefs = ac.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor e = prefs.edit();
			e.putString("userId", me.user.id);
			e.putString("token", me.access_token());
			e.putLong("checkTime", System.currentTimeMillis());
			e.putInt("version", getAppVersion());
			// commit blocks until the values are written, which happens on the background thread
			// when called from doInBackground.
			e.commit();
		}
	}

	private int getAppVersion()
	{
		// Stays 0 if the package lookup fails, the same value shouldCheck reads when nothing is
		// stored.
		int versionCode = 0;
		try
		{
			PackageInfo packageInfo = ac.getPackageManager().getPackageInfo(ac.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return versionCode;
	}
}
