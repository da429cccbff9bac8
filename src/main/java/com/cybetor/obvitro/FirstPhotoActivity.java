/*
 * Shows a one-time onboarding screen that hosts InstagramImportWelcomeFrag, records that it has
 * been shown, and tracks which button the user picks. The connect button asks for read access to
 * external storage; when the check succeeds, SuccessActionable opens the photo picker for a
 * result. The picker's result is passed straight back as this activity's own result, and the
 * activity then closes without animation. Leaving any other way reports RESULT_CANCELED.
 */
package com.cybetor.obvitro;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybetor.obvitro.fragment.Fragment;
import com.cybetor.obvitro.fragment.InstagramImportWelcomeFrag;
import com.cybetor.obvitro.photopicker.IndexService;
import com.cybetor.obvitro.utils.Persistence;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.ui.util.PermissionControl;

public class FirstPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key scoped to this class. onCreate sets it and wasShown reads it back.
     */
    private static final String KEY_WAS_SHOWN = Persistence.key(FirstPhotoActivity.class, "wasShown");

    public static boolean wasShown() {
        return Persistence.getB(KEY_WAS_SHOWN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancelled is the default, so "not now" and back report cancellation. onActivityResult
        // replaces it with the picker's outcome.
        setResult(RESULT_CANCELED);

        // Set as soon as the screen is created, even if the user backs out at once.
        Persistence.setB(KEY_WAS_SHOWN, true);

        Track.refreshCustomDimensions();

        setContentView(R.layout.activity_generic_content);

        // On recreation the fragment manager restores the fragment itself, and replacing it here
        // would discard that restored instance.
        if (savedInstanceState == null) {
            com.cybetor.obvitro.fragment.Fragment fragment = new InstagramImportWelcomeFrag();

            Bundle b = new Bundle();
            b.putBoolean(InstagramImportWelcomeFrag.NOT_INSTAGRAM_ANYMORE, true);

            fragment.setArguments(b);

            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        Track.Event event = new Track.Event("upload onboarding");

        switch (v.getId()) {
            case R.id.btnNotNow:
                event.param("action", "not now").send();

                finish();
                break;

            case R.id.btnConnect:
                event.param("action", "upload").send();

                // Registers SuccessActionable by class as the action to run once the permission
                // check succeeds.
                PermissionControl.with(this)
                    .require(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .success(SuccessActionable.class)
                    .check();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        new Track.Event("upload onboarding").param("action", "back").send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the code and data unchanged, whatever the request code was.
        setResult(resultCode, data);
        finish();
        overridePendingTransition(0,0);
    }

    /**
     * Static, so it reaches the activity only through control.activity and holds no outer
     * instance.
     */
    public static class SuccessActionable implements PermissionControl.Actionable {
        @Override
        public void run(PermissionControl control) {
            // The index service is started only when the control's state reports that the
            // permission was absent before the check.
            if (control.state.wasPermissionAbsent) {
                // kick index service
                App.the().startService(new Intent(App.the(), IndexService.class));
            }

            // send user to choose photos
            Intent intent = new Intent(control.activity, PhotoPickerActivity.class);
            intent.putExtra("PhotoPickerActivity.KEY_IS_MISSION", true);
            // The answer comes back to this activity's onActivityResult.
            control.activity.startActivityForResult(intent, 66);
        }
    }
}
