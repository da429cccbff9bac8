/*
 * Fits missions into AbstractObservableData: updates are read from the MissionsStorage singleton
 * under this id, and fetching uses the mission request that ObviTro builds for the same id.
 */
package com.obvitro.observable;

import com.cybetor.obvitro.storage.MissionsStorage;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.ObviTro;
import com.obvitro.storage.Storage;

/** A mission watched by id in MissionsStorage. */
public class ObservableMission extends AbstractObservableData<Mission> {

    public ObservableMission(String id) {
        super(id);
    }

    /**
     * No instance is reused; each new one subscribes itself to the storage in its constructor.
     */
    public static ObservableMission get(String id) {
        return new ObservableMission(id);
    }

    @Override
    protected Storage<Mission> storage() {
        return MissionsStorage.getInstance();
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.mission(id);
    }
}
