/*
 * Runs the main activity as a dialog with its own layout. It keeps only content that
 * isDialogContent accepts and hands anything else back to its caller with RESULT_NAVIGATION before
 * finishing. It passes a RESULT_OK from its own child dialog up the chain.
 */
package com.cybetor.obvitro;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.cybetor.obvitro.fragment.decorator.GridDecorator;

/**
 * @see {@link MainActionBarActivity}
 */
public class MainDialogActionBarActivity extends MainActionBarActivity {

    public static final float PERCENT_HEIGHT = 0.8f;
    /**
     * Width fraction depends on orientation: 0.8 in portrait, 0.4 otherwise.
     */
    public static float PERCENT_WIDTH() { return App.getDeviceInfo().isPortrait ? 0.8f : 0.4f; }

    public static final int RESULT_NAVIGATION = 666;

    @Override
    protected int layoutId() {
        return R.layout.activity_main_dialog_actionbar;
    }

    @Override
    public boolean navigateTo(Bundle b, boolean isTopLevel) {
        if(b == null) {
            return false;
        } else if (isDialogContent(getResources(), b)) {
            // Accepted content goes through the normal, debounced navigation.
            return super.navigateTo(b, isTopLevel);
        } else {
            // If the content doesn't fit
            // we finish the Activity and
            // deliver the intent to the
            // back Activity
            Intent data = new Intent();
            // The caller's onActivityResult reads this bundle under the same key and navigates to
            // it.
            data.putExtra("NavigationIntent.key.navigationIntentBundle", b);
            setResult(RESULT_NAVIGATION, data);
            finish();
            overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
            return true;
        }
    }

    public static boolean isDialogContent(Resources resources, Bundle b) {
        // getInt yields 0 when the type is missing, so such bundles never count as dialog content.
        int type = b.getInt("NavIntent.key.type");

        // only on tablets, for navigation types 5, 10, 21 and grid-style 27
        return App.getDeviceInfo().isTablet &&
               (type == 5 ||
                (type == 27 && GridDecorator.isGrid(b)) ||
                type == 10 ||
                type == 21);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data)
    {
        if (requestCode == UPLOAD_REQ_CODE && resultCode == RESULT_OK) {
            // Forwards the result so the launching activity sees RESULT_OK for UPLOAD_REQ_CODE and
            // can finish or navigate in turn.
            setResult(RESULT_OK, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
