/*
 * Unlinks one social service: onStart clears its status in the saved account, and request sends a
 * DELETE for the service's name.
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.AccountUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.sdk.Service;
import com.obvitro.util.Powder;

/**
 * Unlinks a social service (1 facebook, 2 twitter, 4 tumblr, 5 flickr, 6 foursquare, 7 google)
 * from the account; the saved account shows it unlinked at once.
 */
public class RemoveSocialMediaTask extends ObviTroTask {

    @Powder
    public String service;
    /**
     * Not saved as a job extra, so a rerun has only service; onStart is not called on that path.
     */
    int type;

    public RemoveSocialMediaTask() {
    }

    public RemoveSocialMediaTask(int type) {
        this.type = type;
        service = ObvitroApiV2.socialTypeToString(type);
    }

    @Override
    public void onStart() {
        Account account = AccountUtils.account();
        // Services are looked up by the numeric type; with no map or no entry, the local account
        // is left unchanged.
        Service linked = account.services == null ? null : account.services.get(type);
        if (linked != null) {
            linked.status = null;
            account.save();
        }
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.path("/v2/users/me/socialMedia/" + service)
                .with(AccountUtils.compactAccount())
                .delete();
    }
}
