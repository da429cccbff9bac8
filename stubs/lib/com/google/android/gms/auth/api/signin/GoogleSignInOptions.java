// Stand-in for Google Sign-In (not served here): the options the app asks for.
package com.google.android.gms.auth.api.signin;

/**
 * DEFAULT_SIGN_IN asks for nothing here, unlike the library's default, which requests the user's
 * ID and basic profile.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    String serverClientId;
    boolean email;

    public static class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions from) {
            options.serverClientId = from.serverClientId;
            options.email = from.email;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            options.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            options.email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}
