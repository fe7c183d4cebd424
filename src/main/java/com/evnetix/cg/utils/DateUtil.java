/*
 * Date helpers that make a new SimpleDateFormat per call, since instances of that class must not
 * be shared across threads.
 */
package com.evnetix.cg.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /** true when a is after b, both read with pattern. */
    public static boolean dateAndTimeCompare(String a, String b, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            // Equal times, unparseable text or a null argument all give false.
            return format.parse(a).after(format.parse(b));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getDateAndTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
