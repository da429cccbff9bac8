/*
 * Shows the first-photo prompt with a full-screen background image and reports screen views and
 * taps on the bus as OnTap.FirstPhoto events: 0 when the screen is shown, 1 for "not now", 2 for
 * back. The upload button first requires storage read permission, and SuccessActionable then posts
 * a floating-button tap event. Any activity result is passed on to the activity, which then closes
 * without an animation.
 */
package com.obvitro.ui.decorator;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.utils.RunnableAfterResume;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.transition.SlideTransition;
import com.obvitro.ui.util.PermissionControl;
import com.obvitro.ui.view.OttoFloatingActionButton;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import mortar.MortarScope;

public class UploadFirstPhotoDecorator extends BindableDeco implements Deco.InstigateGetLayoutId {

    @Override
    public int getLayoutId() {
        return R.layout.first_photo;
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // The view event goes through a RunnableAfterResume, whose runOnResume below receives the
        // activity to post on.
        new ViewScreenEventRunnable((BaseActivity) getDecorated().activity()).run();
    }

    @Override
    public void onTakeView(View view, Bundle savedViewState) {
        super.onTakeView(view, savedViewState);
        DeviceInfo deviceInfo = DeviceInfo.get(view);
        // The image is decoded at the device's pixel size and center-cropped into bgTarget instead
        // of an ImageView, because it becomes the view's background.
        Picasso.with(App.the())
                .load(Tools.getThumbnailPathByWidth(deviceInfo.widthPixels, "9cde3f2485824b4192478e0625a628dfc3552c7e-1436211284"))
                .tag(App.PICASSO_TAG)
                .config(App.BITMAP_CONFIG)
                .noFade()
                .resize(deviceInfo.widthPixels, deviceInfo.heightPixels)
                .centerCrop()
                .into(bgTarget);
    }

    @Override
    public void onDropView(View view) {
        // Cancels the load so a late bitmap is not applied after the view is gone.
        Picasso.with(App.the()).cancelRequest(bgTarget);
        super.onDropView(view);
    }

    /**
     * Kept in a field because Picasso holds targets only weakly; a local target could be collected
     * before the load finishes.
     */
    private Target bgTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The view may be dropped by the time the bitmap arrives, so it is checked before
            // setting the background.
            if(getDecorated().view() != null) {
                getDecorated().view().setBackgroundDrawable(new BitmapDrawable(getDecorated().activity().getResources(), bitmap));
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @OnClick(R.id.btnNotNow)
    void onNotNowClicked() {
        if(bus != null) bus.post(new OnTap.FirstPhoto(1, getDecorated().view()));
        getDecorated().activity().finish();
    }

    @OnClick(R.id.btnConnect)
    void onUploadClicked() {
        PermissionControl.with((BaseActivity) getDecorated().activity())
                .require(Manifest.permission.READ_EXTERNAL_STORAGE)
                .success(SuccessActionable.class)
                .check();
    }

    @Override
    public boolean onBackPressed() {
        if(bus != null) bus.post(new OnTap.FirstPhoto(2, getDecorated().view()));
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getDecorated().activity();
        // Whatever the request code, the result and data are forwarded to the activity's caller
        // before it finishes.
        activity.setResult(resultCode, data);
        activity.finish();
        // Called after finish with zero resources, so the activity closes without a transition
        // animation.
        activity.overridePendingTransition(0, 0);
    }

    private static final class ViewScreenEventRunnable extends RunnableAfterResume {

        public ViewScreenEventRunnable(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void runOnResume(BaseActivity activity) {
            try {
                // Throwable is caught, so a missing bus or presenter skips the event instead of
                // crashing on resume.
                BusService.get(activity).post(new OnTap.FirstPhoto(0, Tools.findPresenter(activity).view()));
            } catch (Throwable ignored) {
            }
        }
    }

    public static class SuccessActionable implements PermissionControl.Actionable {
        @Override
        public void run(PermissionControl permissionControl) {
            // Only when the permission was absent before this check does it call
            // App.rollCheck(true); the tap event below is posted in both cases.
            if(permissionControl.state.wasPermissionAbsent) App.rollCheck(true);
            Bus bus = BusService.get(permissionControl.activity);
            if(bus != null) bus.post(new OttoFloatingActionButton.OnTapEvent(null, 0, 0, SlideTransition.class, 66));
        }
    }
}
