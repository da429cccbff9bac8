/*
 * Turns one upload record into a multipart POST sent synchronously with OkHttp, so callers must be
 * off the main thread, as UploadService's worker is. A profile picture record sends only the file,
 * then replaces and saves the current account from the answer. A photo record sends each spec as a
 * form field plus the file, builds a Photo from the answer and broadcasts it locally. Any failure
 * is thrown to the caller, which keeps the record queued.
 */
package com.cybetor.obvitro.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.AccountUtils;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one record of the upload queue to the API as a multipart request: a photo draft to
 * POST /v2/photos (after face detection), the profile picture to POST /v2/users/me/profilePicture.
 * A photo that arrives is broadcast locally to the upload listeners.
 */
public class UploadHandler {

    /**
     * Receivers find the uploaded Photo under the extra "NavIntent.key.photo".
     */
    public static final String ACTION_UPLOADED = "UploadHandler.ACTION_UPLOADED";
    private static final MediaType JPEG = MediaType.parse("image/jpeg");
    private static final OkHttpClient client = new OkHttpClient();

    public static void registerUploadListener(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(App.the()).registerReceiver(receiver, new IntentFilter(ACTION_UPLOADED));
    }

    public static void unregisterUploadListener(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(App.the()).unregisterReceiver(receiver);
    }

    static void upload(Context context, JSONObject record) throws Exception {
        String filename = record.optString("filteredFilename");
        MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);
        // A profile picture record has no specs; only its file is sent, under the part name
        // "image".
        if (UploadStorage.STATE_PROFILE_PIC.equals(record.optString("state"))) {
            body.addFormDataPart("image", new File(filename).getName(), RequestBody.create(JPEG, new File(filename)));
            JSONObject json = post("/v2/users/me/profilePicture", body);
            // The answer is merged with the current account, which then becomes the current user
            // and is saved.
            Account account = Account.fromAPI(json, App.the().account());
            App.the().setCurrentUser(account);
            account.save();
            return;
        }

        JSONObject specs = UploadExtras.iSeeFaces(record.getJSONObject("specs"));
        // A record with no filtered file falls back to the specs' original file.
        if (TextUtils.isEmpty(filename)) filename = specs.optString("originalFilename");
        for (Iterator<String> keys = specs.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = specs.get(key);
            if (value == JSONObject.NULL) continue;
            // Arrays other than "faces" are sent joined by commas, for example ["a","b"] becomes
            // "a,b"; "faces" and nested objects are sent as their JSON text.
            if (value instanceof JSONArray && !"faces".equals(key)) value = join((JSONArray) value);
            body.addFormDataPart(key, String.valueOf(value));
        }
        body.addFormDataPart("photo", new File(filename).getName(), RequestBody.create(JPEG, new File(filename)));
        // An answer without a "photo" object throws here, so no broadcast is sent and the record
        // stays queued.
        Photo photo = new Photo(post("/v2/photos", body).getJSONObject("photo"));

        Intent uploaded = new Intent(ACTION_UPLOADED).putExtra("NavIntent.key.photo", photo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(uploaded);
    }

    /**
     * Adds the current account's bearer token and reads the body before checking the status, so a
     * non-2xx answer throws an IOException such as "401 " followed by the API's message; an error
     * body that isn't JSON throws a JSONException instead.
     */
    private static JSONObject post(String path, MultipartBuilder body) throws Exception {
        Request request = new Request.Builder()
                .url(ObviTro.getBaseUrl() + path)
                .header("Authorization", "Bearer " + AccountUtils.account().access_token())
                .post(body.build())
                .build();
        Response response = client.newCall(request).execute();
        String answer = response.body().string();
        if (!response.isSuccessful()) {
            throw new IOException(response.code() + " " + new JSONObject(answer).optString("message"));
        }
        return new JSONObject(answer);
    }

    private static String join(JSONArray array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) sb.append(',');
            sb.append(array.optString(i));
        }
        return sb.toString();
    }
}
