/*
 * Points a slideshow at one mission. The mission is read from the navigation intent bundle nested
 * in the fragment arguments, swapped for the stored copy when one exists, and subscribed for photo
 * pushes until scope exit. Each storage update re-reads the mission and, only when storage has it,
 * asks the slideshow to refresh its data. updateData retargets the slideshow adapter at the
 * current mission.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;

import com.cybetor.obvitro.storage.MissionsStorage;
import com.obvitro.sdk.Mission;
import com.obvitro.storage.Storage;

import mortar.MortarScope;

public class SlideShowMissionDecorator extends SlideShowContentDecorator implements Storage.Subscription {

    Mission mission;
    MissionsStorage.MissionPhotoPush missionPhotoPush;

    @Override
    public void updateData() {
        ss().adapter.setTargetFromMission(mission);
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        Bundle arguments = getDecorated().getArguments();
        Bundle intentBundle = arguments.getBundle("NavigationIntent.key.navigationIntentBundle");
        mission = (Mission) intentBundle.getSerializable("NavIntent.key.mission");

        syncMission();
        missionPhotoPush = MissionsStorage.getInstance().subscribeWithPhotoPush(mission, this);
    }

    @Override
    protected void onExitScope() {
        // The handle is nulled after unsubscribing, so a repeated exit does not unsubscribe a
        // second time.
        if (missionPhotoPush != null){
            MissionsStorage.getInstance().unsubscribeWithPhotoPush(mission, this, missionPhotoPush);
            missionPhotoPush = null;
        }
    }

    /**
     * Returns true only when storage holds the mission, replacing the field with it; otherwise the
     * current mission stays and false is returned.
     */
    private boolean syncMission() {
        Mission newMission = MissionsStorage.getInstance().get(mission.id);
        boolean synced;
        if (newMission != null){
            mission = newMission;
            synced = true;
        } else {
            synced = false;
        }
        return synced;
    }

    @Override
    public void onUpdate(Storage.Subscription.Action what) {
        if (syncMission()){
            ss().updateData();
        }
    }
}
