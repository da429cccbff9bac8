package com.cybetor.obvitro.etc;

/**
 * App-wide build settings. DEBUG turns on debug logging and the checks that fail loudly; it is off
 * unless the system property obvitro.debug is "true".
 */
public class ObvitroAppSettings {
    public static final boolean DEBUG = Boolean.getBoolean("obvitro.debug");
}
