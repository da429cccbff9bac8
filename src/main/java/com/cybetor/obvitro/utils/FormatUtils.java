package com.cybetor.obvitro.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Numbers and texts as the screens show them.
 */
public class FormatUtils {

    /** Separates the parts of a subtitle: with its spaces, and the bare dot. */
    public static final String DOT = " \u00b7 ";
    public static final String DOT_CIRCLE_SEPARATOR_FUCKING_JAVAISM = "\u00b7";

    /** 999, 1.2k, 12k, 1.5M */
    public static String formatLongNumber(long n) {
        if (n < 1000) return String.valueOf(n);
        if (n < 1000000) return shorten(n / 1000.0) + "k";
        return shorten(n / 1000000.0) + "M";
    }

    private static String shorten(double value) {
        return value < 10 && value != Math.floor(value)
                ? String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10)
                : String.valueOf((long) value);
    }

    public static String[] splitLines(String text) {
        return text == null ? new String[0] : text.split("\r?\n");
    }

    /** The first max lines, joined again; an ellipsis marks what was left out. */
    public static String maxLines(String[] lines, int max) {
        if (lines.length <= max) return TextUtils.join("\n", lines);
        String[] kept = new String[max];
        System.arraycopy(lines, 0, kept, 0, max);
        return TextUtils.join("\n", kept) + "\u2026";
    }
}
