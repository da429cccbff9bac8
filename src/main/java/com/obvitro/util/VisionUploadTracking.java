package com.obvitro.util;

import com.cybetor.obvitro.upload.VisionService;
import com.obvitro.sdk.UploadSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The upload draft as it is sent: the spec's fields, whether the photo came from the suggested
 * photos, and what the indexer saw in it (aesthetic score and keywords) when it was indexed.
 */
public class VisionUploadTracking {

    public static JSONObject toJSON(UploadSpec specs, boolean isSuggested) {
        JSONObject json = specs.toJSON();
        try {
            json.put("suggested", isSuggested ? "1" : "0");
            VisionService vision = VisionService.get(specs.originalFilename);
            if (vision.indexed) {
                json.put("aestheticScore", (double) vision.aestheticScore);
                json.put("keywords", new JSONArray(vision.keywords));
            }
        } catch (JSONException e) {
        } catch (RuntimeException e) {
            // no index to read: the spec goes without it
        }
        return json;
    }
}
