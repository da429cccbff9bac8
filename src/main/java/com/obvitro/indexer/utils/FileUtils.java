package com.obvitro.indexer.utils;

import java.util.Locale;

/**
 * File name checks for the photos the indexer and the upload take.
 */
public class FileUtils {

    /** Camera RAW formats: neither scanned nor uploaded. */
    public static final String[] RAW_EXT_LIST = {"dng", "cr2", "crw", "nef", "nrw", "arw", "srf", "sr2", "orf", "rw2", "raf", "pef", "srw", "3fr", "erf", "kdc", "mrw", "x3f"};

    /** True when the file name ends in "." and one of the extensions (any case). */
    public static boolean isExtFormat(String filename, String[] extensions) {
        if (filename == null) return false;
        String name = filename.toLowerCase(Locale.US);
        for (String ext : extensions) {
            if (name.endsWith("." + ext)) return true;
        }
        return false;
    }
}
