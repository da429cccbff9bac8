package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.App;
import com.obvitro.sdk.ObviTro;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramImportTask extends ObviTroTask {

    public InstagramImportTask() {
    }

    /**
     * @param token       Instagram access token
     * @param photoIds    could be null (means all photos) or an array of one or more photo ids
     */
    public InstagramImportTask(String token, List<String> photoIds) {
        ObviTro obvitro = com.obvitro.sdk.ObviTro.path("/v2/instagram")
                .with(App.the().account());

        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        // If any put throws, setRequestBuilder is never reached and the task is left without a
        // request builder.
        try {
            json.put("instagram_token", token);
            // A null list sends the string "all" instead of an array. An empty list sends an empty
            // array, not "all".
            if (photoIds == null) {
                json.put("photos", "all");
            } else {
                for (String id : photoIds)
                    array.put(id);
                json.put("photos", array);
            }
            obvitro.content(json.toString(), "application/json").post();
            setRequestBuilder(obvitro);
        } catch (JSONException _e) {
        }
    }
}
