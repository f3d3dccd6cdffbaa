/*
 * Drives a self-rearming hourly check. On boot it sets a one-shot RTC alarm 10 minutes out that
 * broadcasts the custom action back to this receiver. Each time that broadcast arrives, it starts
 * NotificatonService if reminders are on and the hour is between 10 and 12. It then sets the next
 * alarm one hour out, so the chain continues only while every alarm is delivered.
 */
package com.renretec.jingqi.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renretec.jingqi.service.NotificatonService;

import java.util.Calendar;

/**
 * 
 * @ClassName: LehoReceiver
 * @Description: 广播接受类，接受开机广播并且接受每一小时的时钟广播
 * 
 */
public class LehoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {// 收到开机广播
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent nIntent = new Intent("com.garderel.guanjia.NOTIFICATOIN");

			nIntent.setClassName("com.garderel.guanjia",
					LehoReceiver.class.getName());

			// 延时10分钟
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis()
					+ (10 * 60 * 1000), PendingIntent.getBroadcast(context, 0,
					nIntent, PendingIntent.FLAG_ONE_SHOT));
		} else if (action.equals("com.garderel.guanjia.NOTIFICATOIN")) {
			SharedPreferences spf = context.getSharedPreferences(
					"passwordInfo", Context.MODE_PRIVATE);
			// A missing "warn_yes" key counts as enabled.
			if (spf.getBoolean("warn_yes", true)) {// 判断用户是否开启提醒
				Calendar calendar = Calendar.getInstance();
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				// HOUR_OF_DAY 12 passes, so the window covers 10:00 through 12:59 and can match up
				// to three hourly runs. The service itself skips the repeats on the same day.
				if (hour >= 10 && hour <= 12) {// 判断时间是否在上午10点到12点之间
					Intent serviceIntent = new Intent(
							"com.garderel.guanjia.NOTIFICATOIN", null, context,
							NotificatonService.class);
					context.startService(serviceIntent);
				}
			}

			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent nIntent = new Intent("com.garderel.guanjia.NOTIFICATOIN");

			nIntent.setClassName("com.garderel.guanjia",
					LehoReceiver.class.getName());

			// 将闹钟定为每一个小时响应一次
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis()
					+ (60 * 60 * 1000), PendingIntent.getBroadcast(context, 0,
					nIntent, PendingIntent.FLAG_ONE_SHOT));
		}
	}
}
