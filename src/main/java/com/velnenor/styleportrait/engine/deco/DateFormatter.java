package com.velnenor.styleportrait.engine.deco;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * General class to help with date-related formatting needs.
 */
public class DateFormatter {

    /**
     * Time only
     */
    public static final int FORMAT_TIME_ONLY = 0;

    /**
     * Day of week and time
     */
    public static final int FORMAT_WEEKDAY_AND_TIME = 1;

    /**
     * Day date and year
     */
    public static final int FORMAT_MONTH_DAY_AND_YEAR = 2;

    /**
     * Week date month and year
     */
    public static final int FORMAT_MONTH_DAY_YEAR_AND_WEEK = 3;

    /**
     * Weekday
     */
    public static final int FORMAT_WEEKDAY = 4;

    /**
     * Year
     */
    public static final int FORMAT_YEAR = 5;

    /**
     * Month
     */
    public static final int FORMAT_MONTH = 6;

    /**
     * Day
     */
    public static final int FORMAT_DAY = 7;

    /**
     * Last format
     */
    public static final int FORMAT_LAST = 8;

    /**
     * Indexed by the FORMAT_ constants, with FORMAT_LAST entries.
     */
    private String[] mFormatters;

    /**
     * Patterns are fixed at construction, so a later change of the 24-hour setting or locale needs
     * a new formatter.
     */
    private DateFormatter(Context context) {
        mFormatters = DateFormatter.createFormatters(context);
    }

    private static String[] createFormatters(Context context) {
        String[] formatters = new String[FORMAT_LAST];

        boolean b24 = DateFormat.is24HourFormat(context);
        String timeOnly = b24 ? "HH:mm" : "h:mm a";
        // Hour of day is written with 'H' (0-23), never 'k' (1-24), so midnight shows as 00.

        formatters[FORMAT_TIME_ONLY] = timeOnly;
        formatters[FORMAT_WEEKDAY_AND_TIME] = "EEEE " + timeOnly;
        // Assumes the platform returns a SimpleDateFormat; any other DateFormat throws
        // ClassCastException.
        formatters[FORMAT_MONTH_DAY_AND_YEAR] = ((SimpleDateFormat) DateFormat.
                getLongDateFormat(context)).toPattern();
        SimpleDateFormat medium = (SimpleDateFormat) DateFormat.getMediumDateFormat(context);
        // Appends the short weekday, for example "E" gives "Mon" in English.
        formatters[FORMAT_MONTH_DAY_YEAR_AND_WEEK] = medium.toPattern() + " E";
        formatters[FORMAT_YEAR] = "yyyy";
        formatters[FORMAT_MONTH] = "MMMM";
        formatters[FORMAT_DAY] = "dd";
        formatters[FORMAT_WEEKDAY] = "EEEE";
        return formatters;
    }

    /**
     * Creates a new date formatter for the given context.
     *
     * @param context The context to use
     * @return New date formatter
     */
    public static DateFormatter getFormatter(Context context) {
        return new DateFormatter(context);
    }

    /**
     * Formats the given date.
     *
     * @param date The {@link Date} to format
     * @param formatter Format that should be used for the given formatter
     * @return The formatted date string
     */
    public String format(Date date, final int formatter) {
        // formatter must be between 0 and FORMAT_LAST - 1; FORMAT_LAST itself throws
        // ArrayIndexOutOfBoundsException.
        String format = mFormatters[formatter];
        return DateFormat.format(format, date).toString();
    }
}
