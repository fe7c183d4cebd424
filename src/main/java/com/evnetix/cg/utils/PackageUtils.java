/*
 * Reads this app's versionCode from the package manager, returning 0 if the lookup throws.
 */
package com.evnetix.cg.utils;

import android.content.Context;

public class PackageUtils {
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
