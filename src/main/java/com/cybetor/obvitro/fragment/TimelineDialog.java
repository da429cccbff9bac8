/*
 * Asks the user for Facebook publish permission and, when it is granted, turns on the app's
 * Facebook sharing settings. shouldIStayOrShouldIGo is the entry point: it checks a never-show
 * flag, an account with service 1 connected, and a show-count and session rule. It then either
 * shows the dialog or, with no open Facebook session, only asks FragFacebook to migrate its token.
 * From attach to detach the dialog listens to the shared FragFacebook, whose publish callbacks
 * update and save the account settings, push them with FacebookSettingsTask and close the dialog.
 */
package com.cybetor.obvitro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.UserColorDrawable;
import com.cybetor.obvitro.tasks.FacebookSettingsTask;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.Settings;
import com.facebook.Session;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TimelineDialog extends TrackDialogFragment implements FragFacebook.Listener,
DialogInterface.OnKeyListener, View.OnClickListener {

    private FragFacebook fragFacebook;

    private ImageView bg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after show has set the dialog cancelable, so it has the last word, and the
        // back key is handled in onKey instead.
        setCancelable(false);

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Gets the FragFacebook shared through the fragment manager, creating it if absent, and
        // registers for its callbacks until onDetach.
        fragFacebook = FragFacebook.getOrCreate(getFragmentManager());
        fragFacebook.addListener(this);
    }

    @Override
    public void onDetach() {
        if (fragFacebook != null) {
            fragFacebook.removeListener(this);
        }
        super.onDetach();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Map<String, Object> options = new HashMap<String, Object>();

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnKeyListener(this);
        getDialog().setCanceledOnTouchOutside(true);

        View root = inflater.inflate(R.layout.coach_fb, container);
        root.findViewById(R.id.btnContinue).setOnClickListener(this);
        root.findViewById(R.id.buttonAbort).setOnClickListener(this);
        root.findViewById(R.id.fuck_off).setOnClickListener(this);
        root.findViewById(R.id.uproot).setOnClickListener(this);

        bg = (ImageView) root.findViewById(R.id.bg);
        bg.setOnClickListener(this);

        // Loads the bundled background image asynchronously and shows the user color drawable
        // until it arrives.
        Picasso.with(getActivity())
        .load("file:///android_asset/facebook_permission.jpg")
        .tag("picasso_tag")
        .config(App.BITMAP_CONFIG)
        .placeholder(UserColorDrawable.get())
        .into(bg);

        View relRoot = root.findViewById(R.id.root);
        DeviceInfo di = new DeviceInfo(getResources());

        // On tablets the card gets a fixed size of 360 by 560 dp, and the continue button loses
        // its rounded corners and margins.
        if (di.isTablet()) {
            relRoot.getLayoutParams().width = Tools.dp2px(360);
            relRoot.getLayoutParams().height = Tools.dp2px(560);
            View btnContinue = root.findViewById(R.id.btnContinue);
            btnContinue.setBackgroundResource(R.drawable.xml_fb_no_radius);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnContinue.getLayoutParams();
            lp.bottomMargin = 0;
            lp.leftMargin = 0;
            lp.rightMargin = 0;
        }

        return root;
    }

    private static void show(FragmentManager fm) {
        // The counter is raised before showing, so the next check already falls in the >= 1 case.
        App.the().increaseNumTimelineDialogShown();
        TimelineDialog dfrag = new TimelineDialog();
        dfrag.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme);
        dfrag.setCancelable(true);
        dfrag.show(fm, "hellofacebook");
    }

    /**
     * Should the dialog be shown?
     * {@link App#getNumTimelineDialogShown()} is referencing the times the dialog has
     * been shown.<br/>
     * <ul>
     * <li>{@code 0} show always</li>
     * <li>{@code >= 1} show after at least 12 sessions or when the first run
     * lies long enough in the past.</li>
     * </ul>
     *
     * @param activity
     */
    public static void shouldIStayOrShouldIGo(FragmentActivity activity) {
        Log.i(TimelineDialog.class, "checkForTimelineDialog");

        // A user who chose never to see the dialog again returns here before any account or
        // session check.
        if (neverShowAgain()) {
            return;
        }

        App ac = App.the();

        if (!ac.hasAccount() || !Account.isServiceConnected(1)) {
            return;
        }

        // A first showing needs nothing else; later ones need 12 sessions or more than 60480000 ms
        // since first run, so after one showing, 5 sessions and a first run 20 hours (72000000 ms)
        // ago, it shows again.
        if (ac.getNumTimelineDialogShown() == 0
                || (ac.getNumTimelineDialogShown() >= 1 &&
                (Track.sessionCount >= 12 || System.currentTimeMillis() - Track.firstRun > 60480000))) {

            Log.i(TimelineDialog.class, "checking if fb session exists and is open");
            Session session = Session.getActiveSession();
            FragFacebook fragFacebook = FragFacebook.getOrCreate(activity.getSupportFragmentManager());

            // Without an open session no dialog appears on this call, and migrateToken is tried
            // instead.
            if (session == null || !session.isOpened()) {
                fragFacebook.migrateToken();
            } else {
                Log.i(TimelineDialog.class, "checking if all permissions are present");

                // The dialog appears only when publish_actions is missing, so a user who already
                // granted it is not asked.
                if (!fragFacebook.hasPermissions(Arrays.asList("publish_actions"))) {
                    Log.i(TimelineDialog.class, "showing timeline dialog");
                    show(activity.getSupportFragmentManager());
                }
            }
        }
    }

    /**
     * Both overloads use a preferences file named after this class under the key "neverShowAgain",
     * which reads false until written.
     */
    private static void neverShowAgain(boolean on) {
        SharedPreferences prefs = App.the().getSharedPreferences(
                TimelineDialog.class.getSimpleName(), Context.MODE_PRIVATE);
        prefs.edit()
        .putBoolean("neverShowAgain", on)
        .commit();
    }

    private static boolean neverShowAgain() {
        return App.the()
                .getSharedPreferences(TimelineDialog.class.getSimpleName(), Context.MODE_PRIVATE)
                .getBoolean("neverShowAgain", false);
    }

    public static final String PAGE = "timeline dialog";

    @Override
    public String getPageName() {
        return PAGE;
    }

    @Override
    public void onConnectSuccess(Account account) {

    }

    @Override
    public void onConnectError(Throwable e) {

    }

    @Override
    public void onRequestPublishSuccess(Account account) {
        // Turns on all five Facebook flags in the current account's settings and saves them
        // locally, then sends timelinepopup plus the four sharing keys, all true, in the
        // background.
        Account cu = App.the().account();
        Settings s = cu.settings;
        s.facebook_timeline_popup = true;
        s.facebook_photolike = true;
        s.facebook_photocomment = true;
        s.facebook_userfollow = true;
        s.facebook_albumfavorite = true;
        cu.settings = s;
        cu.save();
        FacebookSettingsTask fbTask = new FacebookSettingsTask(getActivity());
        fbTask.restKeys.put("timelinepopup", true);
        fbTask.execute();
        // Allowing state loss lets the callback close the dialog even after the activity has saved
        // its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onRequestPublishError(Throwable e) {
        // A refused or failed request also closes the dialog, with no settings changed.
        dismissAllowingStateLoss();
    }

    @Override
    public void inProgress(boolean isConnecting) { 
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts on the key release rather than the press, and returning true stops the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uproot:
                dismiss();
                break;
            case R.id.buttonAbort:
                getDialog().dismiss();
                // The session count is reset only after the dialog has been shown more than once.
                if (App.the().getNumTimelineDialogShown() > 1) {
                    Track.resetSessionCount();
                }
                break;
            case R.id.fuck_off:
                // Stores the never-show flag before closing, so shouldIStayOrShouldIGo returns
                // early from then on.
                neverShowAgain(true);
                dismiss();
                break;
            case R.id.btnContinue:
                // The dialog stays until the publish answer, as onDetach removes its listener.
                if (fragFacebook != null) {
                    fragFacebook.requestFacebookPublishPermissions();
                }
                Track.event("timeline dialog yes button");
                break;
        }
    }
}
