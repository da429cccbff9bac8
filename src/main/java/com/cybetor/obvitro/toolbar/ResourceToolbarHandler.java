/*
 * Shows a fixed title from a string resource, with the camera button shown unless the two-argument
 * constructor turns it off.
 */
package com.cybetor.obvitro.toolbar;

public class ResourceToolbarHandler extends ToolbarHandler {

    public ResourceToolbarHandler(int resId) {
        // Defaults the camera button to shown.
        this(resId, true);
    }

    public ResourceToolbarHandler(int resId, boolean showCameraButton) {
        this.resId = resId;
        showCamera = showCameraButton;
    }

    @Override
    protected int getTitleResId() {
        return resId;
    }

    @Override
    public boolean showCameraButton() {
        return showCamera;
    }

    private final int resId;
    private final boolean showCamera;
}
