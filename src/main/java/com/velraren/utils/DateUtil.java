package com.velraren.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions with SimpleDateFormat patterns such as "yyyy-MM-dd hh:mm:ss" or "HH:mm:ss".
 */
public class DateUtil {

    public static String dateToString(Date date, String pattern) {
        // Locale.US keeps month and day names in English whatever the default locale is, and
        // MyContextWrapper.wrap can change that default. A new formatter is made on each call.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Parses the text with the pattern; null when it does not parse.
     */
    public static Date stringToDate(String date, String pattern) {
        try {
            // parse may stop before the end of the text, so characters after a matching prefix are
            // ignored.
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Re-formats a date from one pattern to another; the text is returned unchanged when it does
     * not parse with the first pattern.
     */
    public static String changeDateFormat(String date, String fromPattern, String toPattern) {
        Date parsed = stringToDate(date, fromPattern);
        if (parsed == null) {
            return date;
        }
        return dateToString(parsed, toPattern);
    }
}
