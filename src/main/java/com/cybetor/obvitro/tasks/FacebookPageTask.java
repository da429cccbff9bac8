/*
 * Background task that posts a page id to the user's Facebook page endpoint.
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.AccountUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.util.Powder;

/**
 * Sets the Facebook page that the user's photos are posted to.
 */
public class FacebookPageTask extends ObviTroTask {

    /**
     * Must hold a String, because ObviTroTask copies each such field into and out of job extras as
     * a string.
     */
    @Powder
    public String pageId;

    public FacebookPageTask() {
    }

    public FacebookPageTask(String pageId) {
        this.pageId = pageId;
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.path("/v2/users/me/facebookPage")
                .with(AccountUtils.compactAccount())
                .param("page_id", pageId)
                .post();
    }
}
