/*
 * Logs errors under one tag; String.valueOf turns a null message into "null".
 */
package com.evnetix.cg.utils;

import android.util.Log;

public class MLog {
    private static final String TAG = "cg";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
