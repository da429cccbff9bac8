/*
 * Keeps User objects on disk under their id through one lazily created shared instance bound to
 * the application context; it also names the on-disk list of followed users and builds the request
 * for suggested users.
 */
package com.cybetor.obvitro.storage;

import android.content.Context;

import com.cybetor.obvitro.App;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;

public class UserStorage extends Storage<User> {

    private static volatile UserStorage sInstance;

    public UserStorage(Context context) {
        super(context);
    }

    @Override
    public String id(User o) {
        return o.id;
    }

    @Override
    public Class<User> classname() {
        return User.class;
    }

    public static UserStorage getInstance() {
        if (sInstance == null) {
            initialize();
        }
        return sInstance;
    }

    /**
     * Checks again under the lock so two threads that both pass the unlocked check in getInstance
     * still build only one storage; init runs before the volatile write, so no caller gets an
     * uninitialized instance.
     */
    private static synchronized void initialize() {
        if (sInstance == null) {
            UserStorage storage = new UserStorage(App.the());
            storage.init();
            sInstance = storage;
        }
    }

    /** The users the current user follows, kept on disk. */
    public List following() {
        // The list key is the friends endpoint URL with "managed" appended.
        return obtainList(ObviTro.path("/v2/users/me/friends").toUrl() + "managed");
    }

    public static RequestBuilder suggestedRequestBuilder() {
        return ObviTro.path("/v2/users/suggested");
    }
}
