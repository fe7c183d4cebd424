// Stand-in for the Umeng SDK's MobclickAgent (not served by any registry): analytics, does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
