/*
 * Handles album invitations that arrive as Facebook app request ids. Callers set
 * facebookRequestIds on the shared instance and call handleAlbumInvites. That runs an FQL query
 * for the first request id with the stored account token and reads an albumId from the request's
 * JSON data. On success it may open the album, then accepts all request ids through
 * AcceptAlbumInvitesTaskes and clears them. Any failure clears nothing but the parsed path, and it
 * returns to the Start screen only when the caller asked to visit the album.
 */
package com.cybetor.obvitro.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActionBarActivity;
import com.cybetor.obvitro.Start;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.tasks.AcceptAlbumInvitesTaskes;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHelper {

    /**
     * Created on the first getInstance call and kept for the life of the process, so the request
     * ids survive between callers.
     */
    private static FacebookHelper sInstance;

    /**
     * Set from outside and read by queryFacebookForAlbumId; it is set to null after any response
     * that reaches onComplete.
     */
    public String[] facebookRequestIds = null;

    private Facebook facebook;

    /**
     * Chooses whether results open the album and whether failures go back to Start; without it,
     * only the invites are accepted.
     */
    private boolean visitAlbum;

    public static FacebookHelper getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookHelper();
        }
        return sInstance;
    }

    public boolean hasRequestIds() {
        return facebookRequestIds != null && facebookRequestIds.length > 0;
    }

    public void handleAlbumInvites(Context context, boolean linkToAlbum) {
        visitAlbum = linkToAlbum;
        // A new client is built on each call; the token passed in the query params, not this
        // client, authorises the request.
        facebook = new Facebook("FACEBOOK_APP_ID");
        queryFacebookForAlbumId(context);
    }

    private void queryFacebookForAlbumId(Context context) {
        String access_token = ((App) context.getApplicationContext()).account().services.facebook.access_token;
        if (!TextUtils.isEmpty(access_token)) {
            AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
            // Only the first id is queried; callers must make sure the array is non-null and
            // non-empty, for example with hasRequestIds().
            String query = "SELECT request_id, data FROM apprequest WHERE request_id = " + facebookRequestIds[0];
            Bundle params = new Bundle();
            params.putString("method", "fql.query");
            params.putString("query", query);
            params.putString("format", "json");
            params.putString("access_token", access_token);
            // The answer comes back later through FQLRequestListener on the runner's own thread.
            asyncRunner.request(params, new FQLRequestListener(context));
        } else {
            // With no token nothing is queried and the request ids are kept.
            if (visitAlbum) {
                backToStart(context);
            }
        }
    }

    private void backToStart(Context context) {
        Intent newIntent = new Intent(context, Start.class);
        context.startActivity(newIntent);
    }

    class FQLRequestListener implements AsyncFacebookRunner.RequestListener {

        Context context;

        FQLRequestListener(Context context) {
            this.context = context;
        }

        /**
         * Called when the request to Facebook and back is successful.
         *
         * @param responseString The response received.
         * @param state          The state object provided by the caller.
         */
        public void onComplete(String responseString, Object state) {
            try {
                String albumId = null;

                // Expects an array whose first row has a "data" field holding a JSON string with
                // an albumId.
                JSONArray jsonArray = new JSONArray(responseString);
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                JSONObject data = new JSONObject(jsonObject.getString("data"));
                albumId = data.optString("albumId");

                // A missing or empty albumId is sent to the catch below, so it is handled like any
                // parse failure.
                if (TextUtils.isEmpty(albumId)) {
                    throw new Exception();
                }

                if (visitAlbum) {
                    Intent myIntent = new Intent(context, MainActionBarActivity.class);
                    myIntent.putExtra("NavigationIntent.key.navigationIntentBundle",
                            NavigationIntent.getAlbum(albumId, null));
                    context.startActivity(myIntent);
                }

                if (facebookRequestIds.length > 0) {
                    AcceptAlbumInvitesTaskes acceptAlbumInvitesTaskes = new AcceptAlbumInvitesTaskes(albumId);
                    // All stored ids are accepted for the one album found from the first id.
                    acceptAlbumInvitesTaskes.execute(new String[][]{facebookRequestIds});
                }
                facebookRequestIds = null;
            } catch (Exception e) {
                // Ids are cleared on failure too, so a bad request is not retried on the next
                // call.
                facebookRequestIds = null;
                if (visitAlbum) {
                    backToStart(context);
                }
            }
        }

        /**
         * Each transport or API error leaves the request ids in place and only navigates back when
         * visitAlbum is set.
         */
        public void onIOException(IOException e, Object state) {
            if (visitAlbum) {
                backToStart(context);
            }
        }

        public void onFileNotFoundException(FileNotFoundException e,
                                            Object state) {
            if (visitAlbum) {
                backToStart(context);
            }
        }

        public void onMalformedURLException(MalformedURLException e,
                                            Object state) {
            if (visitAlbum) {
                backToStart(context);
            }
        }

        public void onFacebookError(FacebookError e, Object state) {
            if (visitAlbum) {
                backToStart(context);
            }
        }

    }
}
