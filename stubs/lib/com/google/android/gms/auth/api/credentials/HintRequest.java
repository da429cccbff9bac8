// Stand-in for Google Play services (not served here): what the hint picker offers.
package com.google.android.gms.auth.api.credentials;

/**
 * build() returns the builder's own instance, so later setter calls still change the built
 * request.
 */
public class HintRequest {
    CredentialPickerConfig config;
    boolean email;
    String[] accountTypes;

    public static class Builder {
        private final HintRequest request = new HintRequest();

        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            request.config = config;
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean email) {
            request.email = email;
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            request.accountTypes = accountTypes;
            return this;
        }

        public HintRequest build() {
            return request;
        }
    }
}
