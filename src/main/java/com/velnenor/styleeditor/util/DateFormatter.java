/*
 * Builds a table of date and time pattern strings indexed by the FORMAT_ constants, then formats
 * dates with them through Android's DateFormat. The patterns are chosen once, in the constructor,
 * from the context's 12/24-hour and locale settings. A kept instance therefore won't follow later
 * setting changes, while each getFormatter call builds a fresh one.
 */
package com.velnenor.styleeditor.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    public static final int FORMAT_TIME_ONLY = 0;

    public static final int FORMAT_WEEKDAY_AND_TIME = 1;

    public static final int FORMAT_MONTH_DAY_AND_YEAR = 2;

    public static final int FORMAT_MONTH_DAY_YEAR_AND_WEEK = 3;

    public static final int FORMAT_WEEKDAY = 4;

    public static final int FORMAT_YEAR = 5;

    public static final int FORMAT_MONTH = 6;

    public static final int FORMAT_DAY = 7;

    /**
     * This is the table size, not a format type; passing it or any value outside 0..7 to format
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int FORMAT_LAST = 8;

    private String[] mFormatters;

    private static String[] createFormatters(Context context) {
        String[] formatters = new String[FORMAT_LAST];
        String timePattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        // Hour of day is written with 'H' (0-23), never 'k' (1-24), so midnight shows as 00.
        formatters[FORMAT_TIME_ONLY] = timePattern;
        formatters[FORMAT_WEEKDAY_AND_TIME] = "EEEE " + timePattern;
        SimpleDateFormat longFormat =
                (SimpleDateFormat) DateFormat.getLongDateFormat(context);
        formatters[FORMAT_MONTH_DAY_AND_YEAR] = longFormat.toPattern();
        SimpleDateFormat mediumFormat =
                (SimpleDateFormat) DateFormat.getMediumDateFormat(context);
        // Appends a space and the short weekday name after the locale's medium date pattern.
        formatters[FORMAT_MONTH_DAY_YEAR_AND_WEEK] = mediumFormat.toPattern() + " E";
        formatters[FORMAT_YEAR] = "yyyy";
        formatters[FORMAT_MONTH] = "MMMM";
        formatters[FORMAT_DAY] = "dd";
        formatters[FORMAT_WEEKDAY] = "EEEE";
        return formatters;
    }

    public static DateFormatter getFormatter(Context context) {
        return new DateFormatter(context);
    }

    private DateFormatter(Context context) {
        mFormatters = createFormatters(context);
    }

    /**
     * formatType picks the pattern; for example, FORMAT_YEAR turns any date into its four-digit
     * year.
     */
    public String format(Date date, int formatType) {
        return DateFormat.format(mFormatters[formatType], date).toString();
    }
}
