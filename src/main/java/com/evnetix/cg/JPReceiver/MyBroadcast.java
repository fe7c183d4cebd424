/*
 * Receives broadcasts with the action "com.evnetix.cg". When the "xxxUrlxxx" extra is non-empty,
 * it replaces one of two static AppConfig URLs, picked by the updateType extra, and shows a toast.
 * Any other updateType, or an empty URL, changes nothing.
 */
package com.evnetix.cg.JPReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.evnetix.cg.config.AppConfig;

public class MyBroadcast extends BroadcastReceiver {

	/**
	 * 广播接收  更新URL地址
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.evnetix.cg")) {
			String url = intent.getStringExtra("xxxUrlxxx");
			if (intent.getStringExtra("updateType").equals("采购") && !TextUtils.isEmpty(url)) {
				Toast.makeText(context, "采购 URL 更新", Toast.LENGTH_SHORT).show();
				AppConfig.PATH_CAI_GOU = url;
			} else if (intent.getStringExtra("updateType").equals("集采") && !TextUtils.isEmpty(url)) {
				Toast.makeText(context, "集采 URL 更新", Toast.LENGTH_SHORT).show();
				AppConfig.PATH_TUAN_CAI = url;
			}
		}

	}

}
