/*
 * Follows or unfollows a user with a PUT or DELETE request. On start, and again on success, it
 * updates the stored user's following flag and follower count together with the account's friend
 * count, then writes the user into every copy held by BatchStorage. After start it adds the user
 * to, or removes them from, the on-disk following list and its in-memory list. That post-start
 * step is enabled only if the user was in storage at construction.
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.BatchStorage;
import com.cybetor.obvitro.storage.UserStorage;
import com.obvitro.mjolnir.PersistentRequest;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;

public class EE_FollowTask extends ObviTroTask {

    String userId;
    boolean targetValue;

    public EE_FollowTask() {
        super();
    }

    public EE_FollowTask(String userId, boolean value) {
        super();

        RequestBuilder rb = ObviTro.follow(userId).with(App.the().account());

        if (value) {
            rb.put();
        } else {
            rb.delete();
        }

        setRequestBuilder(rb);
        this.userId = userId;

        targetValue = value;
        // The flag is computed once, from storage at construction.
        onPostStart = user() != null;
    }

    private User user() {
        return UserStorage.getInstance().get(userId);
    }

    @Override
    public void onStart() {
        sync();
    }

    @Override
    public void onSuccess(PersistentRequest request, Object data) {
        sync();
    }

    public void sync() {
        User user = user();

        // The guard requires a signed-in account, and the targetValue check keeps the second sync
        // from counting twice.
        if (user != null && targetValue != user.following && App.the().hasAccount()) {
            User self = App.the().account().user;
            user.following = targetValue;
            if (targetValue) {
                // Following raises the target's follower count and the account's friend count by
                // one each.
                user.totalFollowers++;
                self.totalFriends++;
            } else {
                // Both counts are clamped, so a count of 0 stays 0 instead of going to -1.
                user.totalFollowers = Math.max(0, user.totalFollowers - 1);
                self.totalFriends = Math.max(0, self.totalFriends - 1);
            }
            UserStorage.getInstance().push(user);
            // Saving the account persists the changed friend count.
            App.the().account().save();
        }

        // update the user in the batch
        if (user != null) {
            // The batch update runs whenever the user exists, even when the counts were already in
            // sync, and a save is posted only if a copy changed.
            int countUpdated = BatchStorage.updateObject(new BatchStorage.UserUpdateOperation(user), BatchStorage.getInstance().getAll());
            if (countUpdated > 0)
                App.backgroundPost("BatchSaveAll", new BatchStorage.SaveAll());
        }
    }

    @Override
    public void onPostStart() {
        User user = user();

        if (user != null) {
            // following list
            Storage.List diskList = UserStorage.getInstance()
                    .following()
                    .transaction();
            String memoryListName = diskList.getName().replace("managed", "");
            Storage.List memList = diskList.getStorage()
                    .obtainList(memoryListName)
                    .transaction();

            // we have those lists open, so, yes, we will be blocking on UI AND IO
            if (diskList.size() == 0)
                diskList.loadSync();

            // Following puts the user at the front of both lists, and unfollowing removes them
            // from both.
            if (targetValue) {
                diskList.add(0, user);
                memList.add(0, user);
            } else {
                diskList.remove(user);
                memList.remove(user);
            }

            // commit changes
            diskList.saveSync();

            postTransaction(memList);
        }
    }
}
