package com.obvitro.upload.transaction;

import com.cybetor.obvitro.upload.UploadStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts one upload on the market or takes it off: the "market" of its stored specs becomes "1" or
 * "0" (an upload not approved yet has no specs and is left as it is).
 */
public class AddToMarketTransaction implements Runnable {

    private final boolean market;
    private final String draftId;

    public AddToMarketTransaction(boolean market, String draftId) {
        this.market = market;
        this.draftId = draftId;
    }

    @Override
    public void run() {
        setMarket(UploadStorage.get(draftId), market);
    }

    static void setMarket(JSONObject record, boolean market) {
        JSONObject specs = record == null ? null : record.optJSONObject("specs");
        if (specs == null) return;
        try {
            specs.put("market", market ? "1" : "0");
        } catch (JSONException ignored) {
        }
        UploadStorage.saveDraft(record.optString("id"), specs);
    }
}
