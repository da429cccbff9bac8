/*
 * Shows a mission's title in the toolbar and never shows the camera button; in grid mode the title
 * appears only while the header view is hidden.
 */
package com.cybetor.obvitro.toolbar;

import android.support.v7.widget.Toolbar;

import com.cybetor.obvitro.widgets.HeaderView;
import com.obvitro.sdk.Mission;

public class MissionDetailsToolbar extends ToolbarHandler implements HeaderView.HeaderViewVisibilityListener {

    final private boolean isGrid;

    public MissionDetailsToolbar(boolean isGridMode) {
        isGrid = isGridMode;
    }

    public MissionDetailsToolbar setMission(Mission mission) {
        this.mission = mission;
        notifyToolbarChanged();

        return this;
    }

    @Override
    protected CharSequence getTitle(Toolbar toolbar) {
        // Outside grid mode the title always shows. In grid mode it shows only after
        // onHeaderViewVisibilityChanged reports the header hidden. A null mission gives no title.
        return isVisible || !isGrid ? (mission == null ? null : mission.title) : null;
    }

    @Override
    public boolean showCameraButton() {
        return false;
    }

    @Override
    public void onHeaderViewVisibilityChanged(boolean isHeaderViewVisible) {
        isVisible = !isHeaderViewVisible;
        notifyToolbarChanged();
    }

    private Mission mission;
    private boolean isVisible = false;
}
