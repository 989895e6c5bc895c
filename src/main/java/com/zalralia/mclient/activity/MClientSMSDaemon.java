/*
 * Handles SMS broadcasts by collecting the bodies of messages from two fixed sender numbers. If
 * any text was found, it starts ActivitySMSReceiver with the first six characters plus the menu
 * and display values given to the constructor. It then finishes the activity that created it.
 */
package com.zalralia.mclient.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.Map;

/**
 * BroadcastReceiver for sms
 * 
 */
public class MClientSMSDaemon extends BroadcastReceiver {

	/**
	 * Broadcasts whose action differs are ignored.
	 */
	private static final String SMSACTION = "android.provider.Telephony.SMS_RECEIVED";

	private ArrayList<Map<String, Object>> menuList = new ArrayList<Map<String, Object>>();

	private String isHD;

	private boolean isApp;

	private String title = "";
	private Activity activity;

	/**
	 * These values are forwarded unchanged as extras to the started activity.
	 */
	public MClientSMSDaemon(Activity activity,
			ArrayList<Map<String, Object>> menuList, boolean isApp,
			String isHD, String title) {
		this.activity = activity;
		this.menuList = menuList;
		this.isApp = isApp;
		this.isHD = isHD;
		this.title = title;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(SMSACTION)) {
			StringBuilder sb = new StringBuilder();
			Bundle bundle = intent.getExtras();
			SmsMessage[] messages = null;
			String sendNumber = "";
			if (bundle != null) {
				// Each "pdus" entry is the raw bytes of one message part; bodies from matching
				// senders are appended in arrival order.
				Object[] pdus = (Object[]) bundle.get("pdus");
				messages = new SmsMessage[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
				for (SmsMessage currentMessage : messages) {
					sendNumber = currentMessage.getDisplayOriginatingAddress();// 获取消息来源
					String sendSms = currentMessage.getDisplayMessageBody();// 获取消息内容
					if (sendNumber != null && (sendNumber.equals("10086") 
							|| sendNumber.equals("10086042"))) {
						sb.append(sendSms);
					}
				}
			}
			// toString never returns null, so this checks only that some text was collected.
			if (sb.toString() != null && !"".equals(sb.toString())) {
				Intent i = new Intent(context, ActivitySMSReceiver.class);
				i.putExtra(
						"msg",
						sb.toString().length() > 6 ? sb.toString().substring(0,
								6) : sb.toString());
				i.putExtra("menuList", menuList);
				i.putExtra("isHD", isHD);
				i.putExtra("isApp", isApp);
				i.putExtra("title", title);
				// Lets startActivity work when the receiving context is not an Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				activity.finish();
			}
		}
	}
}
