package com.zendabex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for "yyyy-MM-dd" strings. Parsing reads the leading date and ignores any time
 * suffix; month and day may be unpadded ("2024-3-5").
 */
public class DateTimeUtils {

    private static Date parse(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(date);
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /** The current time in the given pattern. */
    public static String getYMDDH(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Whole days from "from" to "to"; 0 when either does not parse. */
    public static long differDateToDay(String from, String to) {
        try {
            return Math.round((parse(to).getTime() - parse(from).getTime()) / (24 * 3600 * 1000.0));
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 1 when date1 is earlier than date2, otherwise 0 (also when either does not parse). */
    public static int compare_date(String date1, String date2) {
        try {
            return parse(date1).getTime() < parse(date2).getTime() ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** A server date or date-time as yyyy-MM-dd; the input itself when it does not parse. */
    public static String formatData(String date) {
        try {
            return format(parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /** A Calendar set to that date (now when it does not parse). */
    public static Calendar getCalendarByDataStr(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /** The date moved by deltaDays days (may be negative), as yyyy-MM-dd. */
    public static String getNextDay(String date, String deltaDays) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parse(date));
            calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(deltaDays));
            return format(calendar.getTime());
        } catch (ParseException e) {
            return date;
        }
    }

    /** Epoch milliseconds at local midnight of that date; 0 when it does not parse. */
    public static long getDate(String date) {
        try {
            return parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
