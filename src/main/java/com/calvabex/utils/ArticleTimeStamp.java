package com.calvabex.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Publish times of list rows: conversion of feed times given in the publication's time zone, the
 * shown text and its colour.
 */
public class ArticleTimeStamp {

    /**
     * Times newer than this are shown in the highlight colour.
     */
    private static final long RECENT_MILLIS = DateUtils.HOUR_IN_MILLIS;

    private ArticleTimeStamp() {
    }

    /**
     * The feed's wall-clock time, which is in the publication's time zone, as a point in time
     * (shown in the device's zone). An unknown zone id is read as GMT, as TimeZone does.
     */
    public static Timestamp convertToLocalTime(Timestamp timestamp, String timeZone) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat wallClock = new SimpleDateFormat(pattern, Locale.US);
        SimpleDateFormat inZone = new SimpleDateFormat(pattern, Locale.US);
        inZone.setTimeZone(TimeZone.getTimeZone(timeZone));
        try {
            return new Timestamp(inZone.parse(wallClock.format(timestamp)).getTime());
        } catch (ParseException e) {
            return timestamp;
        }
    }

    /**
     * "5 minutes ago" within a day, else the date ("Jan 5" or "Jan 5, 2023"); abbreviated
     * ("5 min. ago") when abbreviate is set.
     */
    public static String getTimeStamp(Context context, Timestamp timestamp, boolean abbreviate) {
        long time = timestamp.getTime();
        long now = System.currentTimeMillis();
        if (now - time < DateUtils.DAY_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS,
                    abbreviate ? DateUtils.FORMAT_ABBREV_RELATIVE : 0).toString();
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Red for stories of the last hour, grey for older ones.
     */
    public static String getTimeStampColor(Context context, Timestamp timestamp) {
        return System.currentTimeMillis() - timestamp.getTime() < RECENT_MILLIS ? "#D32F2F" : "#757575";
    }
}
