/*
 * Sends the account's notification and content flags to the server as a POST to
 * "/v2/users/me/flags", but only when some named flag differs between the two Settings objects.
 * start() first compares them with settingsHasChanged(), then builds the request with each
 * non-empty FLAGS entry as "1" or "0", hands it to the parent task, stores the new settings on the
 * account and finally lets ObviTroTask.start run it. Both in and out must be set before start() is
 * called.
 */
package com.cybetor.obvitro.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Settings;

import org.json.JSONObject;

public class EE_SettingsTask extends ObviTroTask {

    // empty entries are placeholders and are skipped
    public static final String FLAGS[] = new String[]{
            "",
            "push_photo_like", "push_photo_comment", "push_user_follower", "push_user_joined", "push_album_contributor", "push_photo_comment_mention", "push_album_invite", "push_photo_tagged_person", "push_market", "push_community_updates",

            "",
            "email_photo_like", "email_photo_comment", "email_user_follower", "email_user_joined", "email_album_contributor", "email_photo_comment_mention", "email_weekly_newsletter", "email_album_invite", "email_newsletter", "email_photo_tagged_person", "email_market", "email_community_updates",

            "",
            "show_nsfw_content"
    };

    Settings in, out;

    public EE_SettingsTask(){
    }

    public EE_SettingsTask(Settings in, Settings out) {
        this.in = in;
        this.out = out;
    }

    @Override
    public void start(Context c) {

        // With no change there is no request and no local save, and super.start is never reached.
        if( !settingsHasChanged() )
            return;

        JSONObject settingsJSON = out.toJSON();

        RequestBuilder rb = ObviTro.path("/v2/users/me/flags")
            .with( App.the().account() )
            .post();

        for (int i = 0; i < FLAGS.length; i++) {
            String flag = FLAGS[i];
            if( TextUtils.isEmpty(flag) )
                continue;
            // optBoolean yields false for a missing or non-boolean key, so such a flag is sent as
            // "0".
            rb.param(flag, settingsJSON.optBoolean(flag) ? "1" : "0");
        }

        // The builder has to be in place before super.start below, which runs the request.
        setRequestBuilder(rb);

        // persist the new settings locally before starting the request
        App.the().account().settings = out;
        App.the().account().save();

        super.start(c);
    }

    /**
     * Checks if proposed settings @out and @in settings differ
     * @return true if settings differ;
     *         false otherwise
     */
    private boolean settingsHasChanged() {
        JSONObject inJSON = in.toJSON();
        JSONObject outJSON = out.toJSON();
        boolean retVal = false;

        for (int i = 0; i < FLAGS.length; i++) {
            String flag = FLAGS[i];
            if( TextUtils.isEmpty(flag) )
                continue;

            // Missing flags read as false on both sides, so a flag absent in one set and false in
            // the other counts as unchanged; the loop stops at the first difference.
            if(inJSON.optBoolean(flag) != outJSON.optBoolean(flag)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }
}
