/*
 * Sends the user's Facebook sharing preferences, or a pair of account strings, to the API on a
 * background thread. The constructors fill restKeys with API setting names and their booleans, and
 * change picks which call is made. Any exception is kept and reported through Advice back on the
 * main thread.
 */
package com.cybetor.obvitro.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.CheckBox;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.widgets.Advice;
import com.obvitro.poll.AsyncTaskCompat;
import com.obvitro.sdk.ObvitroApiV2;

import java.util.HashMap;
import java.util.Map;

public class FacebookSettingsTask extends AsyncTaskCompat<String, Void, Boolean> {

    private Exception mException = null;
    private boolean change = true;

    @SuppressLint("UseSparseArrays")
    Map<Integer, String> facebookSettings = new HashMap<Integer, String>() {
        {
            put(R.id.like_chk, "photolike");
            put(R.id.comment_chk, "photocomment");
            put(R.id.follow_chk, "userfollow");
            put(R.id.favorited_albums_chk, "albumfavorite");
        }
    };

    public Map<String, Boolean> restKeys = new HashMap<String, Boolean>();

    public FacebookSettingsTask(Activity activity, int facebookCheckboxId) {
        this();
        // With -1 restKeys stays empty; otherwise the checked state of the named checkbox is sent
        // under its API name.
        if (facebookCheckboxId != -1)
            restKeys.put(facebookSettings.get(facebookCheckboxId),
                    ((CheckBox) activity.findViewById(facebookCheckboxId)).isChecked());
    }

    public FacebookSettingsTask(Activity activity) {
        this(activity, true);
    }

    public FacebookSettingsTask(Activity activity, boolean change) {
        this(activity, change, true);
    }

    public FacebookSettingsTask(Activity activity, boolean change, boolean enable) {
        this();
        // Sets all four setting names to enable, so FacebookSettingsTask(activity) sends every one
        // as true.
        for (int id : facebookSettings.keySet()) {
            restKeys.put(facebookSettings.get(id), enable);
        }
        this.change = change;
    }

    private FacebookSettingsTask() {
    }

    @Override
    protected Boolean doInBackground(String... accounts) {
        try {
            if (change) {
                ObvitroApiV2.changeFacebookSettings(restKeys);
            } else {
                // With change false, execute must be given at least two strings, which become the
                // two arguments here.
                ObvitroApiV2.postFacebookKeys(accounts[0], accounts[1]);
            }
            return true;
        } catch (Exception e) {
            mException = e;
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        if (mException != null) {
            Advice.AcidCat().throwsUp(mException);
        }
    }
}
