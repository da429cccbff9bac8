/*
 * Shows a frameless coach mark that urges a user with no photos to open the camera, but only on
 * certain launches. onAppOpen counts launches in its own preferences file and decides whether to
 * show the dialog. A click either hands off to the camera fragment or just closes it, and both
 * paths send tracking.
 */
package com.cybetor.obvitro.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.sdk.Account;

import java.util.Arrays;
import java.util.List;

public class CoachMarkNoPhotos extends DialogFragment implements View.OnClickListener {

    private static final String PREF = "coachmark_nophotos";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String TAG = "CoachMarkNoPhotos.TAG";

    /**
     * Launch numbers on which the coach mark may appear; the counter keeps growing, so from the
     * seventh launch on it never matches.
     */
    private static final List<Integer> SHOW_ON = Arrays.asList(1,2,4,6);

    /**
     * @return true if it decided to show something, false otherwise
     */
    public static boolean onAppOpen(FragmentActivity activity) {
        boolean result = false;
        SharedPreferences pref = activity.getSharedPreferences(PREF, 0);
        // The count is raised and saved on every call, shown or not, so the first launch reads 0
        // and stores 1, which is in SHOW_ON.
        int launchCount = pref.getInt(KEY_LAUNCH_COUNT, 0);
        launchCount++;
        pref.edit().putInt(KEY_LAUNCH_COUNT, launchCount).commit();

        Account account = App.the().account();

        // Launch 3 shows nothing even with no photos, and launch 4 shows nothing if the user has
        // any photos.
        if (SHOW_ON.contains(launchCount) && account.user.totalPhotos == 0) {
            CoachMarkNoPhotos dialog = new CoachMarkNoPhotos();
            dialog.show(activity.getSupportFragmentManager(), TAG);
            result = true;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ObviTro_Theme_Main);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The transparent background and missing title leave only the layout visible; the title
        // feature is requested before the dialog gets its content view.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View root = inflater.inflate(R.layout.nophotocoachmark, container, false);
        // The root also listens, so a tap anywhere falls through the switch to dismiss.
        root.setOnClickListener(this);
        root.findViewById(R.id.nophotocoachmark_camera).setOnClickListener(this);
        root.findViewById(R.id.nophotocoachmark_text).setOnClickListener(this);
        root.findViewById(R.id.nophotocoachmark_x).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nophotocoachmark_camera:
            case R.id.nophotocoachmark_text:
                new Track.Event("first photo coachmark")
                        .param("method", "open camera")
                        .send();
                // Relies on a fragment registered under this tag in the same fragment manager.
                CameraFragment cf = (CameraFragment) getFragmentManager()
                        .findFragmentByTag("CameraFragment.TAG");
                cf.launchForAlbum(null);
                break;
        }
        // Reached after every click, so an open-camera click also sends the dismiss event.
        dismiss();

        new Track.Event("first photo coachmark")
                .param("method", "dismiss")
                .send();
    }
}
