/*
 * Builds the POST request that invites a user to an album. The album id goes into the path, the
 * user id into a "user_id" parameter, and the compact account is attached with with().
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.AccountUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.util.Powder;

public class AlbumUserInviteTask extends ObviTroTask {
    /**
     * request() reads both fields only when it runs, so a task made with the no-argument
     * constructor needs them set before then.
     */
    @Powder
    public String albumId;
    @Powder
    public String userId;

    public AlbumUserInviteTask() {
    }

    public AlbumUserInviteTask(String albumId, String userId) {
        this.albumId = albumId;
        this.userId = userId;
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.path("/v2/albums/"+albumId+"/invites")
                .with(AccountUtils.compactAccount())
                .param("user_id", userId)
                .post();
    }
}
