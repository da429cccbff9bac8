package com.cybetor.obvitro;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * Activity that shows its content as a "full screen dialog" on tablets.
 */
public class MainDialogActivity extends MainActivity {
    public static final float PERCENT_HEIGHT = 0.8f;

    /** True while a dialog activity is in front. */
    public static boolean isActive;

    /**
     * Width fraction is 0.8 in portrait and 0.4 in landscape; the height fraction stays 0.8.
     */
    public static float PERCENT_WIDTH() {
        return App.getDeviceInfo().isPortrait ? 0.8f : 0.4f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorCardsDialogs)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    /** The dialog has no action bar: the title goes on its toolbar. */
    public void setFakeTitle(String title) {
        setTitle(title);
    }

    /**
     * True only on tablets for the three listed view types; res is not read. A missing type reads
     * as 0 and matches none.
     */
    public static boolean isDialogContent(Resources res, Bundle bundle) {
        int viewType = bundle.getInt("NavIntent.key.type");
        return App.getDeviceInfo().isTablet && (
            viewType == 5
            || viewType == 10
            || viewType == 21
        );
    }
}
