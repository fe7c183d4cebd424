/*
 * BigDecimal helpers returning plain strings with no exponent; scales carry over, so 1.50 plus 2.5
 * gives "4.00".
 */
package com.evnetix.cg.utils;

import java.math.BigDecimal;

public class BigDecimalUtils {
    public static String add(BigDecimal a, BigDecimal b) {
        return a.add(b).toPlainString();
    }

    public static String subtract(BigDecimal a, BigDecimal b) {
        return a.subtract(b).toPlainString();
    }

    /** true when a is greater than b. */
    public static boolean compareTo(BigDecimal a, BigDecimal b) {
        // Scale is ignored: 2.0 against 2.00 gives false.
        return a.compareTo(b) > 0;
    }
}
