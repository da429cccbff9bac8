/*
 * Hosts the photo selection fragment built from NavigationIntent.getSelectPhoto() and returns the
 * photo the user taps. While started, the activity listens on the bus. An OnTap.Photo event packs
 * the photo into the result with RESULT_OK and finishes. Without a selection bundle the activity
 * finishes at once; that exit, like back or up, leaves RESULT_CANCELED.
 */
package com.cybetor.obvitro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.utils.Track;
import com.squareup.otto.Subscribe;

public class SelectCoverPhoto extends BaseActivity {

    @BindView(R.id.content)
    FrameLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_content);
        ButterKnife.bind(this);

        setResult(RESULT_CANCELED);

        // A restored instance already has its fragment, so the fragment is only added on first
        // creation.
        if (savedInstanceState == null) {
            Bundle selectPhotoBundle = NavigationIntent.getSelectPhoto();
            if (selectPhotoBundle != null) {
                Fragment f = NavigationIntent.getFragment(getSupportFragmentManager(), selectPhotoBundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
            } else {
                // There is nothing to select from, so the activity closes with the cancelled
                // result set above.
                finish();
            }
        }
    }

    @Override
    protected void onUpPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish gives every exit through it, including up and a photo tap, the same
        // backward animation.
        overridePendingTransition(R.anim.frag_in_back, R.anim.frag_out_back);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bus.register(this);
    }

    @Override
    protected void onStop() {
        bus.unregister(this);
        super.onStop();
    }

    @com.squareup.otto.Subscribe
    public void onTapPhoto(OnTap.Photo event) {
        Intent intent = new Intent();

        Bundle b = new Bundle();
        b.putSerializable("NavIntent.key.photo", event.getData());

        // The photo sits in an inner bundle under its own key, so the caller must read this outer
        // extra first.
        intent.putExtra("NavigationIntent.key.navigationIntentBundle", b);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Track.event("back_to_prev");
    }
}
