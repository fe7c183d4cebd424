/*
 * Handles JPush broadcasts by comparing the intent action with JPush's action constants.
 * Registration IDs, system notifications, notification opens and rich-push callbacks are only
 * logged. A custom message is logged and then shown as a local notification built from its title,
 * content and extras. A connection change only has its flag read.
 */
package com.evnetix.cg.JPReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.evnetix.cg.R;
import com.evnetix.cg.utils.MLog;

/**
 * 自定义接收器
 */
public class XmJPushReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = XmJPushReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// The registration ID is logged only; it is not stored.
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			MLog.e("[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			// The message ID arrives as a decimal string and is parsed to a long, which becomes
			// the local notification's ID.
			long msgId = Long.valueOf(bundle.getString(JPushInterface.EXTRA_MSG_ID));
			MLog.e("[MyReceiver] 自定义消息 接收到消息内容: " + message);
			MLog.e("[MyReceiver] 自定义消息 接收到附加字段: " + extra);
			MLog.e("[MyReceiver] 自定义消息 接收到title: " + title);
			MLog.e("[MyReceiver] 自定义消息 接收到消息id1: " + msgId);
			// 自定义消息转为本地通知显示
			JPushLocalNotification ln = new JPushLocalNotification();
			// An empty or missing title falls back to the app name from resources.
			if (TextUtils.isEmpty(title))
				ln.setTitle(context.getString(R.string.app_name));
			else
				ln.setTitle(title);
			// A parsed ID of 0 becomes 1; any other value, such as 12345, is used as it is.
			if (msgId == 0)
				ln.setNotificationId(1L);
			else
				ln.setNotificationId(msgId);
			ln.setContent(message);
			ln.setExtras(extra);
			// Passes the built notification to JPush through the application context for display.
			JPushInterface.addLocalNotification(context.getApplicationContext(), ln);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			MLog.e("[MyReceiver] 通知 接收到推送下来的通知");
			MLog.e("[MyReceiver] 通知 接收到推送的标题----title: " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			MLog.e("[MyReceiver] 通知 接收到推送的内容----message: " + bundle.getString(JPushInterface.EXTRA_ALERT));
			MLog.e("[MyReceiver]  通知 接收到附加字段-----extras: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			// The notification ID is read as an int here, while the custom message ID above is
			// read as a string.
			MLog.e("[MyReceiver]  通知 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			MLog.e( "用户点击打开了通知 扩展参数" + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			MLog.e("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		}
	}
}
