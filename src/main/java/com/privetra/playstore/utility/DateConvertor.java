package com.privetra.playstore.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts between text and dates with SimpleDateFormat in an English locale, so the stored
 * Date.toString() layout ("EEE MMM dd HH:mm:ss zzz yyyy") parses on every device. A pattern that
 * ends in a quoted 'Z' is a UTC timestamp from the server and is read in UTC. Text that does not
 * parse gives null.
 */
public class DateConvertor {

    public static Date stringToDate(String text, String pattern) {
        try {
            return createFormat(pattern, null).parse(text);
        } catch (ParseException | NullPointerException e) {
            Logcat.e("DateConvertor.stringToDate(): cannot parse " + text + " with " + pattern);
            return null;
        }
    }

    public static Calendar stringToCalendar(String text, String pattern) {
        Date date = stringToDate(text, pattern);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String dateToString(Date date, String pattern) {
        return createFormat(pattern, null).format(date);
    }

    /**
     * The text is written in the calendar's own time zone.
     */
    public static String calendarToString(Calendar calendar, String pattern) {
        return createFormat(pattern, calendar.getTimeZone()).format(calendar.getTime());
    }

    private static SimpleDateFormat createFormat(String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        } else if (pattern.endsWith("'Z'")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }
}
