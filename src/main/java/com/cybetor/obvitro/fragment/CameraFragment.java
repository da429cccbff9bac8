/*
 * Manages a CameraLayout that is added to the activity's decor view while attached, with this
 * fragment as its presenter. A launch target, an album or a mission, is set through launchForAlbum
 * or launchForMission. Without one, the album of the content fragment is used if that fragment
 * implements AlbumHoldingFragment. Camera, gallery and photo clicks start the photo process
 * activity with that target. Local broadcasts move the layout between pop and dialog states unless
 * dialog-only mode is on. A coach mark is shown from a launch counter kept in shared preferences,
 * which onAppOpen increments and onCloseCoachMark records.
 */
package com.cybetor.obvitro.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.PhotoProcessStart;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.widgets.CameraLayout;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Mission;

import java.util.Arrays;
import java.util.List;

/**
 * This fragment manages the lifecycle of CameraLayout and gives functionality to it
 */
public class CameraFragment extends Fragment implements CameraLayout.Presenter {

    public static final String TAG = "CameraFragment.TAG";

    /**
     * Launch counts on which the coach mark may appear.
     */
    private static final List<Integer> SHOW_ON = Arrays.asList(1, 2, 4, 6);

    private static final String ACTION_SHOW_CAMERA = "CameraFragment.action.showCamera";
    /**
     * Shared by every instance: showCamera and hideCamera broadcast these intents, and each
     * attached fragment's receiver listens through the matching filter.
     */
    private static final Intent SHOW_CAMERA_INTENT = new Intent(ACTION_SHOW_CAMERA);
    private static final IntentFilter SHOW_CAMERA_INTENT_FILTER = new IntentFilter(ACTION_SHOW_CAMERA);

    private static final String ACTION_HIDE_CAMERA = "CameraFragment.action.HideCamera";
    private static final Intent HIDE_CAMERA_INTENT = new Intent(ACTION_HIDE_CAMERA);
    private static final IntentFilter HIDE_CAMERA_INTENT_FILTER = new IntentFilter(ACTION_HIDE_CAMERA);

    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_CLOSE_FOR_NOW = "close_for_now";

    private static final String PREF = "coachmark_nophotos";

    private static final String KEY_CAMERA_LAYOUT_STATE = "CameraFragment.key.cameraLayoutState";
    private static final String KEY_DIALOG_ONLY = "CameraFragment.key.dialogOnlyMode";

    private CameraLayout cameraLayout;

    /**
     * At most one of these two is set: each launch method clears the other.
     */
    private Album albumToLaunch = null;
    private Mission missionToLaunch = null;

    private boolean showCoachMark;
    /**
     * Set when a show is asked for before the layout exists; onAttach then shows the layout.
     */
    private boolean launchCameraAsap;

    public static void onAppOpen(Context context) {
        Account a = App.the().account();
        if (a == null || a.user == null) return; // not logged in, or user not yet loaded
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // The counter only advances for a loaded, logged-in user; the first counted launch stores
        // 1.
        int launch_count = pref.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        pref.edit().putInt(KEY_LAUNCH_COUNT, launch_count).apply();
    }

    private void initShowCoachMark() {
        Account a = App.the().account();
        if (a == null || a.user == null) return; // not logged on, or user not loaded yet

        // When no user is loaded, showCoachMark keeps its previous value.
        showCoachMark = shouldShowCoachMark();
    }

    public static boolean shouldShowCoachMark() {
        Account a = App.the().account();
        if (a == null || a.user == null) return false;

        SharedPreferences pref = App.the().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Defaults to 1 when nothing has been counted yet.
        int count = pref.getInt(KEY_LAUNCH_COUNT, 1);
        int closeForNow = pref.getInt(KEY_CLOSE_FOR_NOW, 0);

        // The count must be listed in SHOW_ON, must differ from the count at the last close, and
        // the user must have no photos. With count 4, closeForNow 2 and zero photos it is true;
        // after closing at 4 it is false, and at 5 because 5 is not listed, until count reaches 6.
        return count != closeForNow && SHOW_ON.contains(count) && a.user.totalPhotos == 0;
    }

    @Override
    public void onCameraClick(View view) {
        // The suggestion is taken first so that getCameraData returns the content fragment's album
        // when no target was chosen.
        getAlbumSuggestion();
        launchPhotoProcess(4, null);
    }

    @Override
    public void onGalleryClick(View v) {
        getAlbumSuggestion();
        launchPhotoProcess(5, null);
    }


    public boolean showCoachMark() {
        return showCoachMark;
    }

    public boolean isDialogMode() {
        return getArguments() != null && getArguments().getBoolean(KEY_DIALOG_ONLY);
    }

    @Override
    public void onHidePopup() {
        // Clearing both targets lets the next camera or gallery click take a fresh suggestion.
        albumToLaunch = null;
        missionToLaunch = null;
    }

    public void onCloseCoachMark() {
        showCoachMark = false;
        SharedPreferences pref = getActivity().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Stores the current launch count as closed, so shouldShowCoachMark stays false until the
        // counter moves on.
        pref.edit().putInt(KEY_CLOSE_FOR_NOW, pref.getInt(KEY_LAUNCH_COUNT, 1)).apply();
    }

    @Override
    public void onPhotoClick(View view, int position, String uri) {
        // Photo clicks skip getAlbumSuggestion and use whatever target is already set.
        launchPhotoProcess(6, uri);
    }

    private void launchPhotoProcess(int whatToLaunch, String photoPath) {
        Intent i = PhotoProcessStart.getPhoto(getActivity(), whatToLaunch, getCameraData(), photoPath);
        // Started through the activity, so request code 66 comes back to the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(i, 66);
    }

    public static interface AlbumHoldingFragment {
        public Album getAlbum();
    }

    public void launchForAlbum(Album a) {
        // A null album leaves the previous target in place but still shows the dialog.
        if (a != null) {
            albumToLaunch = a;
            missionToLaunch = null;
        }
        showCamDialog();
    }

    public void launchForMission(Mission m) {
        if (m != null) {
            missionToLaunch = m;
            albumToLaunch = null;
        }
        showCamDialog();
    }

    private void getAlbumSuggestion() {
        if (albumToLaunch == null && missionToLaunch == null) {
            // Only fills a target when none was chosen, and only from the fragment in
            // R.id.content.
            android.support.v4.app.Fragment f = getFragmentManager().findFragmentById(R.id.content);
            if (f instanceof AlbumHoldingFragment) {
                albumToLaunch = ((AlbumHoldingFragment) f).getAlbum();
            }
        }
    }

    private void showCamDialog() {
        // Before attach, or after detach, the layout does not exist, so the request is deferred
        // until onAttach.
        if (cameraLayout == null) {
            launchCameraAsap = true;
        } else {
            launchCameraAsap = false;
            cameraLayout.show();
        }
    }

    private Object getCameraData() {
        // An album takes precedence; the result is null when neither target is set.
        return albumToLaunch != null ? albumToLaunch : missionToLaunch;
    }

    /**
     * Stores the dialog-only flag in the arguments, creating them if needed.
     */
    public void setDialogOnlyMode(boolean dialogOnlyMode) {
        Bundle b = getArguments();
        if (b == null) {
            b = new Bundle();
            setArguments(b);
        }
        b.putBoolean(KEY_DIALOG_ONLY, dialogOnlyMode);
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Lifecycle
    /////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The coach-mark flag is recomputed on each attach.
        initShowCoachMark();

        // Receivers are registered here and unregistered in onDetach, so broadcasts reach only
        // attached fragments.
        LocalBroadcastManager.getInstance(App.the())
                .registerReceiver(showCameraReceiver, SHOW_CAMERA_INTENT_FILTER);
        LocalBroadcastManager.getInstance(App.the())
                .registerReceiver(hideCameraReceiver, HIDE_CAMERA_INTENT_FILTER);

        ((ViewGroup) activity.getWindow().getDecorView())
                .addView(getCameraLayout());

        if (launchCameraAsap) {
            getCameraLayout().show();
        }
    }

    @Override
    public void onDetach() {
        // The view is removed and the field cleared, so the next attach inflates and adds a new
        // layout.
        if (cameraLayout != null) {
            ((ViewGroup) getActivity().getWindow().getDecorView())
                    .removeView(cameraLayout);
        }
        cameraLayout = null;

        LocalBroadcastManager.getInstance(App.the())
                .unregisterReceiver(showCameraReceiver);
        LocalBroadcastManager.getInstance(App.the())
                .unregisterReceiver(hideCameraReceiver);

        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach has already created the layout by now, so the hierarchy state saved in
        // onSaveInstanceState is restored into it.
        if (cameraLayout != null &&
                savedInstanceState != null) {
            cameraLayout.restoreHierarchyState(savedInstanceState
                    .getSparseParcelableArray(KEY_CAMERA_LAYOUT_STATE));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (cameraLayout != null) {
            SparseArray<Parcelable> state = new SparseArray<>();
            cameraLayout.saveHierarchyState(state);
            outState.putSparseParcelableArray(KEY_CAMERA_LAYOUT_STATE, state);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Helpers
    /////////////////////////////////////////////////////////////////////////////////

    public static void showCamera() {
        // Static, so any caller can reach every attached instance through the local broadcast.
        LocalBroadcastManager.getInstance(App.the())
                .sendBroadcast(SHOW_CAMERA_INTENT);
    }
    private BroadcastReceiver showCameraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is ignored in dialog-only mode or when there is no live activity.
            if (isDialogMode() ||
                    getActivity() == null ||
                    getActivity().isFinishing()) return;

            getCameraLayout().transitionToPop();
        }
    };

    public static void hideCamera() {
        LocalBroadcastManager.getInstance(App.the())
                .sendBroadcast(HIDE_CAMERA_INTENT);
    }
    private BroadcastReceiver hideCameraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isDialogMode() ||
                    getActivity() == null ||
                    getActivity().isFinishing()) return;

            getCameraLayout().transitionToDialog();
        }
    };

    private CameraLayout getCameraLayout() {
        if (cameraLayout == null) {
            // Inflated without a parent because onAttach adds it to the decor view; the presenter
            // is set so the layout's callbacks reach this fragment.
            cameraLayout = (CameraLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.screen_layout_camera_layout, null);
            cameraLayout.presenter = this;
        }
        return cameraLayout;
    }

}
