// Stand-in for the Google+ API of Play services (a sign-in service, not served here): the API and
// scope a client is built with, and account calls that only end the stand-in client's connection.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final AccountApi AccountApi = new AccountApi();
    public static final PeopleApi PeopleApi = new PeopleApi();

    public static class AccountApi {
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        public void revokeAccessAndDisconnect(GoogleApiClient client) {
            client.disconnect();
        }
    }

    public static class PeopleApi {
        public Object getCurrentPerson(GoogleApiClient client) {
            return null;
        }
    }
}
