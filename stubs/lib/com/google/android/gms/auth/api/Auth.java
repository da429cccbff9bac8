// Stand-in for Google Play services' Auth entry point (not served here): only the credentials
// (hint picker) API that the onboarding form uses.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.api.Api;

public class Auth {
    public static final Api CREDENTIALS_API = new Api("Auth.CREDENTIALS_API");
    public static final CredentialsApi CredentialsApi = new CredentialsApi();
}
