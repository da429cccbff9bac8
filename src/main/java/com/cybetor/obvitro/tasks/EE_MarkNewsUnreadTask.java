/*
 * Builds a POST to the news item's read path for the given id, with include_older set to true; no
 * local state is changed.
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.App;
import com.obvitro.sdk.ObviTro;

public class EE_MarkNewsUnreadTask extends ObviTroTask {

    public EE_MarkNewsUnreadTask() {
        super();
    }

    public EE_MarkNewsUnreadTask(String newsId) {
        super();

        setRequestBuilder(ObviTro.path("/v2/news/" + newsId + "/read")
                .param("include_older", "true")
                .with(App.the().account())
                        .post());
    }
}
