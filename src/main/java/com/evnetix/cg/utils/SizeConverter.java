package com.evnetix.cg.utils;

import java.text.DecimalFormat;

public enum SizeConverter {
    /** Byte count to text with trailing zeros trimmed, e.g. 1572864 -> "1.5MB". */
    BTrim;

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public String convert(long size) {
        double v = size;
        int i = 0;
        while (v >= 1024 && i < UNITS.length - 1) {
            v /= 1024;
            i++;
        }
        return new DecimalFormat("0.##").format(v) + UNITS[i];
    }
}
