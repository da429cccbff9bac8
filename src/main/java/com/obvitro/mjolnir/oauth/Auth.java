package com.obvitro.mjolnir.oauth;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An OAuth access token, as the API answers it ({"access_token": ...}). Requests carry it as
 * "Authorization: Bearer <access_token>".
 */
public class Auth implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    public String access_token;

    public Auth() {
    }

    public Auth(String accessToken) {
        this.access_token = accessToken;
    }

    public Auth(JSONObject json) {
        try { this.access_token = json.isNull("access_token") ? null : json.optString("access_token", null); } catch (Exception e) {}
    }
}
