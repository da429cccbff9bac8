/*
 * Feeds the slide show from one Mission. The mission is read from nested arguments and a request
 * for it is configured. The mission is then replaced by the stored copy if one exists and
 * subscribed in MissionsStorage with a photo push. On each storage update the stored mission is
 * re-read and, if present, ss is asked to refresh.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.view.View;

import com.cybetor.obvitro.storage.MissionsStorage;
import com.obvitro.sdk.Mission;
import com.obvitro.storage.Storage;

/**
 * Updates mission and uses MissionPhotoPush thingy
 */

public class SlideShowMissionDecorator extends SlideShowContentDecorator implements Storage.Subscription {

	MissionsStorage.MissionPhotoPush missionPhotoPush;
	Mission mission;

	@Override
	public void updateData() {
		ss.adapter.setTargetFromMission(mission);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// get the mission
		mission = (Mission) fragment.getArguments().getBundle("NavigationIntent.key.navigationIntentBundle").getSerializable("NavIntent.key.mission");

		// subscribe to changes
		fragment.decorators().onConfigureRequest(MissionDetailsDecorator.missionRequest(mission.id));
		syncMission();
		// The returned handle is kept because unsubscribing in onDestroyView needs it.
		missionPhotoPush = MissionsStorage.getInstance().subscribeWithPhotoPush(mission, this);
	}

	@Override
	public void onDestroyView() {
		// unsubscribe
		MissionsStorage.getInstance().unsubscribeWithPhotoPush(mission, this, missionPhotoPush);
	}

	/**
	 * Returns false and keeps the current mission when storage has no entry for its id.
	 */
	private boolean syncMission() {
		boolean ret = false;
		Mission m = MissionsStorage.getInstance().get(mission.id);
		if (m != null) {
			mission = m;
			ret = true;
		}
		return ret;
	}

	@Override
	public void onUpdate(Action action) {
		if (syncMission()) {
			// propagate changes
			ss.updateData();
		}
	}
}
