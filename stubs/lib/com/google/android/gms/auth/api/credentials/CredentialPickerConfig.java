// Stand-in for Google Play services (not served here): how the hint picker looks.
package com.google.android.gms.auth.api.credentials;

public class CredentialPickerConfig {
    boolean showCancelButton;

    public static class Builder {
        private final CredentialPickerConfig config = new CredentialPickerConfig();

        public Builder setShowCancelButton(boolean show) {
            config.showCancelButton = show;
            return this;
        }

        public CredentialPickerConfig build() {
            return config;
        }
    }
}
