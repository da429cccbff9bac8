package com.cybetor.obvitro;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * Activity that shows its content as a "full screen dialog" on tablets.
 */
public class MainDialogActivity extends MainActivity {
    public static final float PERCENT_HEIGHT = 0.8f;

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
