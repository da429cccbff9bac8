/*
 * Blocks or unblocks a user through a PUT or DELETE request, and updates the stored user both when
 * the task starts and again when the server confirms. Blocking a followed user also ends the
 * follow and lowers the account's friend and follower counts. In onPostStart a block removes the
 * user from the on-disk following list and from its in-memory list. The onPostStart flag is set
 * only when the user is already in storage at construction.
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.UserStorage;
import com.obvitro.mjolnir.PersistentRequest;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;

public class EE_BlockUserTask extends ObviTroTask {

    String userId;
    boolean targetValue;

    public EE_BlockUserTask() {
        super();
    }

    public EE_BlockUserTask(String userId, boolean value) {
        super();
        ObviTro request = (ObviTro) ObviTro.path("/v2/users/me/blocked/" + userId)
                .param("forceMethod", value ? "PUT" : "DELETE") // method is also sent as a parameter
                .with(App.the().account());

        if (value) {
            request.put();
        } else {
            request.delete();
        }

        setRequestBuilder(request);
        this.userId = userId;
        targetValue = value;
        // The flag is computed once, from storage as it stands at construction.
        onPostStart = user() != null;
    }

    @Override
    public void onStart() {
        sync();
    }

    @Override
    public void onSuccess(PersistentRequest request, Object data) {
        sync();
    }

    private User user() {
        return UserStorage.getInstance().get(userId);
    }

    public void sync() {
        User user = user();
        if (user != null) {
            try {
                // The comparison makes the second call, from onSuccess, find blocked already equal
                // to targetValue, so the counts are lowered once per task.
                if (targetValue != user.blocked) {
                    user.blocked = targetValue;
                    // Blocking ends an existing follow, but unblocking never restores one.
                    if (targetValue && user.following) {
                        user.following = false;
                        App.the().account().user.totalFriends--;
                        App.the().account().user.totalFollowers--;
                        App.the().account().save();
                    }
                    UserStorage.getInstance().push(user);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void onPostStart() {
        // remove user
        User user = user();
        if (user != null) {
            // following list
            Storage.List diskList = UserStorage.getInstance().following().transaction();
            // The in-memory list name is the disk list name with every "managed" removed, so a
            // list named "followingmanaged" would map to "following".
            String memoryListName = diskList.getName().replace("managed", "");
            Storage.List memList = diskList.getStorage()
                    .obtainList(memoryListName)
                    .transaction();

            // we have those lists open, so, yes, we will be blocking on UI AND IO
            if (diskList.size() == 0)
                diskList.loadSync();

            // Only a block removes anything; for an unblock both lists stay as they were, but the
            // disk list is still saved.
            if (targetValue) {
                diskList.remove(user);
                memList.remove(user);
            }

            // commit changes
            diskList.saveSync();

            // The memory list's transaction is handed to postTransaction instead of being saved
            // here.
            postTransaction(memList);
        }
    }
}
