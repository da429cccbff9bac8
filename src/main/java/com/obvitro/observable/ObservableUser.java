/*
 * Lets one user be watched by id, with AbstractObservableData reading from the UserStorage
 * singleton and fetching through the user request that ObviTro builds for this id.
 */
package com.obvitro.observable;

import com.cybetor.obvitro.storage.UserStorage;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.User;
import com.obvitro.sdk.ObviTro;
import com.obvitro.storage.Storage;

/** A user watched by id in UserStorage. */
public class ObservableUser extends AbstractObservableData<User> {

    public ObservableUser(String id) {
        super(id);
    }

    /**
     * Each call creates and subscribes a separate instance.
     */
    public static ObservableUser get(String id) {
        return new ObservableUser(id);
    }

    @Override
    protected Storage<User> storage() {
        return UserStorage.getInstance();
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.user(id);
    }
}
