/*
 * Static helpers that change a window's status bar: make it translucent, lay content out beneath
 * it, or hide and show it, each by adding or clearing flags rather than replacing them.
 */
package com.obvitro.ui.util;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar settings of a window.
 */
public class WindowFlags {

    public static void setTranslucentStatusBar(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * The content is laid out under the status bar.
     */
    public static void requestDrawBehindStatusBar(Window window) {
        View decor = window.getDecorView();
        // OR-ing onto the current visibility keeps any flags already set, such as a hidden status
        // bar.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The flag exists from API 21; below that only the layout flags apply.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public static void showHideStatusBar(Window window, boolean show) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(show ? flags & ~View.SYSTEM_UI_FLAG_FULLSCREEN : flags | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
