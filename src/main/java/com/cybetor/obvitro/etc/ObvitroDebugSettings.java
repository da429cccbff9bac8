package com.cybetor.obvitro.etc;

/**
 * Switches for trying out screens while developing; all off in a normal run.
 */
public class ObvitroDebugSettings {
    /** Shows the Instagram upsell snackbar every time, not only the first time. */
    public static boolean SHOW_INSTAGRAM_SNACKBAR = ObvitroAppSettings.DEBUG && Boolean.getBoolean("obvitro.debug.instagramSnackbar");
}
