package com.obvitro.mjolnir;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns the API's date strings (ISO-8601, with or without a zone) or unix seconds into
 * milliseconds. An empty string gives 0.
 */
public final class DateParser {

    private static final String[] FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private DateParser() {
    }

    public static long toMilliseconds(String tag, String date) throws ParseException {
        if (date == null || date.length() == 0) return 0;
        if (date.matches("\\d+")) return Long.parseLong(date) * 1000L;
        for (String format : FORMATS) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            sdf.setLenient(false);
            try {
                return sdf.parse(date).getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }
        throw new ParseException(tag + ": unknown date " + date, 0);
    }
}
