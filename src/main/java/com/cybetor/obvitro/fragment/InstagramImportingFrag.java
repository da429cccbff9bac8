/*
 * Shows a screen while an Instagram import runs. It fades in on each resume, and while resumed it
 * listens for a local broadcast marking the import as done. On that broadcast it cancels the
 * import notification and opens the main activity on the user's own profile. Its button only
 * finishes the hosting activity.
 */
package com.cybetor.obvitro.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActionBarActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.notifications.RichNotificationHandler;

public class InstagramImportingFrag extends com.cybetor.obvitro.fragment.Fragment implements View.OnClickListener {

	public static final String TAG = "InstagramImportingFrag.TAG";

    private Button btn;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.instagram_importing_frag, container, false);
		btn = (Button) view.findViewById(R.id.instagram_importing_button);
        btn.setOnClickListener(this);
        return view;
	}

    @Override
    public void onResume() {
        super.onResume();

        AnimatorSet anim = new AnimatorSet();
        // Fades the whole view from transparent to opaque over 333 ms, each time the fragment
        // resumes.
        anim.play(ObjectAnimator.ofFloat(getView(), "alpha", 0, 1));
        anim.setDuration(333).start();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(App.the());
        // Registered only between onResume and onPause, so a completion broadcast sent while
        // paused is not seen here.
        IntentFilter intentFilter = new IntentFilter("RichNotificationHandler.ACTION.instagramImportDone");
        lbm.registerReceiver(instagramImportCompleteReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(App.the());
        lbm.unregisterReceiver(instagramImportCompleteReceiver);
    }

    private BroadcastReceiver instagramImportCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Context activity = getActivity();
            // A detached fragment has no activity, and the broadcast is then ignored.
            if (activity != null) {
                final NotificationManager notMan = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                notMan.cancel(RichNotificationHandler.INSTAGRAM_IMPORT_NOTIFICATION_ID);

                // jump to own profile
                final Intent mainAct = new Intent(activity, MainActionBarActivity.class);
                // CLEAR_TOP brings an existing main activity instance to the front and removes the
                // activities above it in the task.
                mainAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainAct.putExtra("NavigationIntent.key.navigationIntentBundle", NavigationIntent.getOwnProfile());
                activity.startActivity(mainAct);
            }
        }
    };

	@Override
	public void onClick(View view) {
		final Activity activity = getActivity();
		if(activity != null) {
			activity.finish();
		}
	}

}
