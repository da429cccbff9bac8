package com.obvitro.mortar;

import android.os.Bundle;

/**
 * Scope service holding the navigation bundle a screen's scope was built for.
 */
public class ExtrasService {

    public static final String SERVICE_NAME = ExtrasService.class.getName();

    public final Bundle extras;

    public ExtrasService(Bundle extras) {
        this.extras = extras;
    }
}
