/*
 * Builds a POST request to the import endpoint with a JSON body holding the access token and
 * either the string "all" or an array of photo ids.
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.App;
import com.obvitro.sdk.ObviTro;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EE_InstagramImportTask extends ObviTroTask {

    public EE_InstagramImportTask() {
        super();
    }

    /**
     * Create instagram import request
     *
     * @param instagramToken - Instagram access token
     * @param photoIds       - ids of the photos to import, or null to import all
     */
    public EE_InstagramImportTask(String instagramToken, List<String> photoIds) {
        super();

        ObviTro request = ObviTro.path("/v2/instagram").with(App.the().account());

        JSONObject body = new JSONObject();
        JSONArray photoArray = new JSONArray();
        try {

            body.put("instagram_token", instagramToken);

            // Null means all photos, while an empty list sends an empty array.
            if (photoIds == null) {
                body.put("photos", "all");
            } else {
                for (String s : photoIds) {
                    photoArray.put(s);
                }
                body.put("photos", photoArray);
            }
            // If building the JSON throws, no request builder is set on the task.
            request.content(body.toString(), "application/json").post();
            setRequestBuilder(request);
        } catch (JSONException e) {
        }
    }
}
