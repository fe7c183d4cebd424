package com.evnetix.cg.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static String getTime(long time) {
        return getTime(time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    public static String getTime(long time, SimpleDateFormat format) {
        return format.format(new Date(time));
    }

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /** Countdown text, e.g. "1天02时03分04秒"; the day part only when there is one. */
    public static String formatDuring(long ms) {
        long s = ms / 1000;
        long days = s / 86400;
        String hms = String.format("%02d时%02d分%02d秒", s % 86400 / 3600, s % 3600 / 60, s % 60);
        return days > 0 ? days + "天" + hms : hms;
    }

    /** 1 when a is later than b, -1 when earlier, 0 when equal or unreadable. Unpadded parts are read too. */
    public static int compare_date(String a, String b) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long d = format.parse(a).getTime() - format.parse(b).getTime();
            return d > 0 ? 1 : d < 0 ? -1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
