/*
 * Presents the camera popup and turns its clicks into photo-process activities started for result.
 * An album or mission set before the popup opens is passed along as the upload target, with the
 * album taking precedence, and both are cleared when the popup hides. When the layout has a
 * progress view, the controller listens to the app request queue. It shows that view while a
 * request carrying the current tag is in flight.
 */
package com.cybetor.obvitro.toolbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActionBarActivity;
import com.cybetor.obvitro.PhotoProcessStart;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.widgets.CameraLayout;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Mission;

public class CameraController implements CameraLayout.Presenter, ObservableRequestQueue.Listener {

    public static final String CAMERA_SERVICE = CameraController.class.getCanonicalName() + ".SERVICE";

    @SuppressLint("ServiceCast")
    public static CameraController get(Context context) {
        // The context must return a CameraController for this service name, otherwise the cast
        // throws.
        return (CameraController) context.getSystemService(CAMERA_SERVICE);
    }

    private final CameraLayout cameraLayout;
    private final Activity activity;

    private Album album;
    private Mission mission;
    private Object currentRequestTag;
    private boolean isCameraButtonVisible = true;

    public CameraController(CameraLayout cameraLayout, Activity activity) {
        this.activity = activity;

        cameraLayout.presenter = this;
        this.cameraLayout = cameraLayout;

        // Queue events are only subscribed to when there is a progress view to drive, which is why
        // onStatusUpdate can use it directly.
        if(canHandleRequestTag()) {
            cameraLayout.progress.setVisibility(View.INVISIBLE);
            App.queue.registerListener(this);
        }
    }

    public boolean canHandleRequestTag() {
        return cameraLayout.progress != null;
    }

    @Override
    public void onCameraClick(View view) {
        launchPhotoProcess(4, null);
    }

    @Override
    public void onGalleryClick(View view) {
        launchPhotoProcess(5, null);
    }

    @Override
    public void onPhotoClick(View view, int clickedType, String path) {
        launchPhotoProcess(6, path);
    }

    private void launchPhotoProcess(int type, String path) {
        // Camera, gallery and thumbnail clicks all end here; a non-null album wins over the
        // mission.
        Intent i = PhotoProcessStart.getPhoto(activity, type, (album != null) ? album : mission, path);
        activity.startActivityForResult(i, MainActionBarActivity.UPLOAD_REQ_CODE);
    }

    public void popDialog() {
        cameraLayout.show();
    }

    public void setAlbumSuggestion(Album album) {
        this.album = album;
    }

    public void popDialogForAlbum(Album album) {
        this.album = album;

        popDialog();
    }

    /**
     * Leaves any album already set in place, so an album suggestion still overrides the mission at
     * launch.
     */
    public void popDialogForMission(Mission mission) {
        this.mission = mission;

        popDialog();
    }

    @Override
    public void onHidePopup() {
        album = null;
        mission = null;
    }

    // hidden state -> show floating button
    public void showCameraButton() {
        isCameraButtonVisible = true;

        cameraLayout.transitionToPop();
    }

    // show state -> hide floating button
    public void hideCameraButton() {
        isCameraButtonVisible = false;

        cameraLayout.transitionToDialog();
    }

    public boolean isCameraButtonVisible() {
        return isCameraButtonVisible;
    }

    public void setRequestTag(Object tag) {
        currentRequestTag = tag;

        // The indicator starts hidden and is shown only if a request already in the queue carries
        // an equal tag; a null tag always hides it.
        boolean isActiveIndicatorVisible = false;
        if (currentRequestTag != null) {
            for (Request<?> r : App.queue.ongoing()) {
                if (currentRequestTag.equals(r.getTag())) {
                    isActiveIndicatorVisible = true;
                    break;
                }
            }
        }
        if (cameraLayout.progress != null) {
            Log.d(CameraController.class, "New request tag: " + tag);
            cameraLayout.progress.setVisibility(isActiveIndicatorVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void removeRequestTag(Object tag) {
        // Compares by identity, so only the same tag object clears the state; an equal but
        // distinct tag is ignored.
        if (currentRequestTag == tag) {
            currentRequestTag = null;
            if(cameraLayout.progress != null) {
                cameraLayout.progress.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onStatusUpdate(Request r, int status, Object data) {
        // only while not in dialog state
        if (currentRequestTag != null && currentRequestTag.equals(r.getTag()) && !cameraLayout.isDialogState()) {
            // Events are ignored while the layout is in dialog state or when the request's tag
            // differs. Otherwise status 0 shows the indicator, 1 to 3 hide it, and any other
            // status changes nothing.
            switch (status) {
                case 0:
                    cameraLayout.progress.setVisibility(View.VISIBLE);
                    break;
                case 1:
                case 2:
                case 3:
                    cameraLayout.progress.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }
}
