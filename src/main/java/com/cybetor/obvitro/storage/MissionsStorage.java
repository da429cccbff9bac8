/*
 * Keeps missions in one shared storage keyed by mission id and ties each mission to its sample
 * photos in the photo storage. subscribeWithPhotoPush registers the caller on the mission and one
 * MissionPhotoPush on each sample photo. When one of those photos changes, the push copies the
 * stored photos into the stored mission and pushes it, which reaches the caller's subscription.
 * unsubscribeWithPhotoPush takes back the same registrations and needs the push that subscribe
 * returned.
 */
package com.cybetor.obvitro.storage;

import android.content.Context;

import com.cybetor.obvitro.App;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;

public class MissionsStorage extends Storage<Mission> {

    private static volatile MissionsStorage sInstance;

    public MissionsStorage(Context context) {
        super(context);
    }

    @Override
    public String id(Mission o) {
        return o.id;
    }

    @Override
    public Class<Mission> classname() {
        return Mission.class;
    }

    public static MissionsStorage getInstance() {
        if (sInstance == null) {
            initialize();
        }
        return sInstance;
    }

    private static synchronized void initialize() {
        if (sInstance == null) {
            MissionsStorage instance = new MissionsStorage(App.the());
            instance.init();
            sInstance = instance;
        }
    }

    /**
     * Subscribes to the mission and to its sample photos: when one of those photos is pushed, it
     * is put in the mission, which is pushed in turn.
     */
    public MissionPhotoPush subscribeWithPhotoPush(Mission mission, Subscription subscription) {
        subscribe(mission.id, subscription);
        MissionPhotoPush photoPush = new MissionPhotoPush(mission.id);
        // A mission without sample photos gets only the mission subscription; the returned push is
        // then registered nowhere.
        if (mission.samplePhotos != null) {
            for (Photo photo : mission.samplePhotos) {
                PhotoStorage.getInstance().subscribe(photo.id, photoPush);
            }
        }
        return photoPush;
    }

    public void unsubscribeWithPhotoPush(Mission mission, Subscription subscription, MissionPhotoPush photoPush) {
        unsubscribe(mission.id, subscription);
        // Only the photos in the passed mission's samplePhotos are unsubscribed, so pass the
        // mission as it was at subscribe time.
        if (photoPush != null && mission.samplePhotos != null) {
            for (Photo photo : mission.samplePhotos) {
                PhotoStorage.getInstance().unsubscribe(photo.id, photoPush);
            }
        }
    }

    public static class MissionPhotoPush implements Subscription {
        private final String missionId;

        MissionPhotoPush(String missionId) {
            this.missionId = missionId;
        }

        @Override
        public void onUpdate(Action action) {
            // Reads the stored mission rather than the one subscribed with, and edits its sample
            // photo list in place; a photo missing from the photo storage keeps its old entry.
            Mission mission = getInstance().get(missionId);
            if (mission == null || mission.samplePhotos == null) return;
            for (int i = 0; i < mission.samplePhotos.size(); i++) {
                Photo photo = PhotoStorage.getInstance().get(mission.samplePhotos.get(i).id);
                if (photo != null) mission.samplePhotos.set(i, photo);
            }
            getInstance().push(mission);
        }
    }
}
