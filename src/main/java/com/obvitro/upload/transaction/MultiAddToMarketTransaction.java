package com.obvitro.upload.transaction;

import com.cybetor.obvitro.upload.UploadStorage;

import org.json.JSONObject;

/**
 * Puts the uploads of one group (those whose specs name the group as "groupId") on the market, or
 * takes them off.
 */
public class MultiAddToMarketTransaction implements Runnable {

    private final boolean market;
    private final String groupId;

    public MultiAddToMarketTransaction(boolean market, String groupId) {
        this.market = market;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        for (JSONObject record : UploadStorage.pending()) {
            JSONObject specs = record.optJSONObject("specs");
            if (specs != null && groupId.equals(specs.optString("groupId"))) {
                AddToMarketTransaction.setMarket(record, market);
            }
        }
    }
}
