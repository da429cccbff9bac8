package com.cybetor.obvitro.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cybetor.obvitro.App;

import java.util.Locale;

/**
 * The country of the SIM card: some sign-in and sharing services are not offered in China.
 */
public class SimCardDetection {

    /** Lower-case ISO country code of the SIM, or "" without one. */
    public static String getCountrySimIso() {
        TelephonyManager tm = (TelephonyManager) App.the().getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        return iso == null ? "" : iso.toLowerCase(Locale.US);
    }

    public static boolean isChina() {
        return "cn".equals(getCountrySimIso());
    }
}
