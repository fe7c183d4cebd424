/*
 * Stores strings in private SharedPreferences files named by the caller, reopening the file by
 * name on each call.
 */
package com.evnetix.cg.utils;

import android.content.Context;

public class SharedUtil {
    public static String readStringMethod(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void writeStringMethod(Context context, String fileName, String key, String value) {
        // commit writes at once and blocks; its success flag is dropped.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void removeSharedMethod(Context context, String fileName) {
        // Empties every key in that file.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
