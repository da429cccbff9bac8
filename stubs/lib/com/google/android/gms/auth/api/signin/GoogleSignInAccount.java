// Stand-in for Google Sign-In (not served here): the signed-in account that the sign-in answer
// carries (extras "serverAuthCode" and "email" of the result intent).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String serverAuthCode;
    private final String email;

    GoogleSignInAccount(String serverAuthCode, String email) {
        this.serverAuthCode = serverAuthCode;
        this.email = email;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getEmail() {
        return email;
    }
}
