package com.evnetix.cg.utils;

public class CommonTools {
    /** true when the text has more than two digits after the decimal point. */
    public static boolean check2Number(String s) {
        int dot = s.indexOf('.');
        return dot >= 0 && s.length() - dot - 1 > 2;
    }
}
