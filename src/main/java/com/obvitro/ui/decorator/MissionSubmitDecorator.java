/*
 * Keeps the latest non-null Mission from an ObservableMission and turns photo tap events into
 * mission tap events on the bus. onEnterScope must run before onTakeView, which registers the
 * listener on the looked-up observable; onDropView and onExitScope unregister it, and onExitScope
 * also clears both fields.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import com.cybetor.obvitro.bus.OnTap;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableMission;
import com.obvitro.sdk.Mission;
import com.squareup.otto.Subscribe;

import mortar.MortarScope;

/**
 * This decorator merely keeps a track of the current mission object so that
 * when a nested photo is tapped the action is communicated to another part
 * of the system through an OnTap.Mission(missionObject) event.
 */
public class MissionSubmitDecorator extends BindableDeco implements AbstractObservableData.ObservableDataListener<Mission> {

    private ObservableMission mObservableMission;
	private Mission mission;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);

        // The observable is looked up once per scope, keyed by the mission id in the decorated
        // screen's arguments; onTakeView dereferences it without a null check.
        mObservableMission = ObservableMission.get(
            getDecorated().getArguments().getString("NavIntent.key.missionId"));
    }

    @Override
    public void onTakeView(View view, Bundle savedInstanceState) {
        super.onTakeView(view, savedInstanceState);

        mObservableMission.addListener(this);
    }

    @Override
    public void onDropView(View view) {
        // The null check lets onDropView run safely after onExitScope has already cleared the
        // observable.
        if (mObservableMission != null) {
            mObservableMission.removeListener(this);
        }

        super.onDropView(view);
    }

    @Override
    protected void onExitScope() {
        if (mObservableMission != null) {
            mObservableMission.removeListener(this);
            mObservableMission = null;
        }
		// Cleared so a tap arriving after the scope ends cannot post a stale mission.
		mission = null;
        super.onExitScope();
    }

	@Subscribe
    public void onTapPhoto(OnTap.Photo photoTap) {
        // Until the first non-null onDataUpdate, mission is null and taps are dropped silently.
        if (bus != null && mission != null) {
            bus.post(new OnTap.Mission(mission, getDecorated().view(), photoTap.getData(), "select_from_profile"));
        }
    }

	@Override public void onDataUpdate(Mission data) {
		// Null updates are ignored, so the last known mission is kept.
		if (data != null) {
			this.mission = data;
		}
	}
}
