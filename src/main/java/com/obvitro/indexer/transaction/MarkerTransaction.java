package com.obvitro.indexer.transaction;

import android.text.TextUtils;

import com.obvitro.indexer.model.Marker;

/**
 * Markers on images (see ExcludeUploadedFromSuggestedTask).
 */
public class MarkerTransaction {

    /** The same reason, owner and note. */
    public static boolean same(Marker a, Marker b) {
        return TextUtils.equals(a.getReason(), b.getReason())
                && TextUtils.equals(a.getOwner(), b.getOwner())
                && TextUtils.equals(a.getNote(), b.getNote());
    }
}
