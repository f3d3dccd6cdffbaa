/*
 * Decides at most one reminder per day and posts it as a notification. onHandleIntent runs on the
 * IntentService worker thread. It first checks the stored last_notification_time against today,
 * then needs both the application's Info and at least one usable menstrual record.
 * MenstrualHelper's day counts then choose among the branches, which are tested in order: a period
 * within three days, a period-start check, a flag bit, then an ovulation start. sendNotification
 * is the only writer of last_notification_time, so a day on which nothing is sent is evaluated
 * again on every later run.
 */
package com.renretec.jingqi.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renretec.jingqi.LehoApplication;
import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.ui.Helpers;
import com.renretec.jingqi.ui.MainActivity;
import com.renretec.jingqi.util.DateUtil;
import com.renretec.jingqi.util.MenstrualHelper;
import com.renretec.jingqi.util.PreferenceManager;
import com.garderel.guanjia.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 
 * @ClassName: NotificatonService
 * @Description: 服务类，接受数据之后，判断时间确定是否进入警戒期
 * 
 */
public class NotificatonService extends IntentService {
	private static final String TAG = "NotificatonService";

	public NotificatonService() {
		super("NotificatonService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Calendar today = Helpers.getTodayCalendar();

		PreferenceManager pm = PreferenceManager.getInstance(this);
		// The default of -1 is a moment just before 1970, so it never falls on today and the first
		// run always goes on to the checks.
		long lastNotificationTime = pm.getSharedLong(
				"last_notification_time", -1);
		// 判断当前日期，是否和上次提醒的日期相同，相同则不进行操作
		if (!DateUtil.isSameDay(today.getTime(), new Date(lastNotificationTime))) {
			LehoApplication application = (LehoApplication) getApplication();

			Info info = application.getInfo();
			DatabaseHelper dbh = new DatabaseHelper(this);

			// 数据库有数据
			if (info != null && dbh.hasAvailableMenstrualRecord()) {
				MenstrualHelper helper = new MenstrualHelper(this);

				// 距下次来姨妈还有多少天
				int intervalDay = helper.getNextMenstrualIntervalDay(today.getTime());

				// 距下次经期不超过三天时就提醒
				if (intervalDay <= 3) {
					sendNotification("宝贝儿，还有" + intervalDay + "天就要来那个啦，早点准备别尴尬呀～");
				} else if (intervalDay == info.mPeriod) {
					// 经期第一天
					Record record = new DatabaseHelper(this).getRecord(today.getTime());
					if (record != null && record.mIsBegin) {
					} else {
						// 今天还没有记录经期开始
						sendNotification("宝贝儿，那个今天来了么？");
					}
				} else {

					// Only bit value 4 of the returned flags is tested here.
					int menstrualFlag = helper.getMenstrualFlag(today.getTime());
					// 标记中包含受孕高峰
					if ((menstrualFlag & 4) != 0) {
						sendNotification("今天是受孕高峰");
					} else {
						// 距下次排卵期的天数
						int pailuanqiDay = helper.getNextPailuanqiIntervalDay(today.getTime());

						// 当该天数等于周期值
						if (pailuanqiDay == info.mPeriod) {
							sendNotification("今天进入排卵期啦");
						}
					}
				}
			}
		}
	}

	private void sendNotification(String infoString) {
		Intent intent = new Intent(this, MainActivity.class);

		// Request code 0 and flags 0 mean repeated calls reuse the matching PendingIntent for
		// MainActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true).setContentTitle(getString(R.string.app_name))
				.setContentText(infoString).setContentIntent(pendingIntent).build();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 1 makes each new reminder replace the previous one instead of stacking.
		notificationManager.notify(1, n);

		// Recording today's time only after posting makes the same-day check in onHandleIntent
		// block further reminders until the date changes.
		PreferenceManager.getInstance(this).putSharedLongAsyn(
				"last_notification_time",
				Helpers.getTodayCalendar().getTimeInMillis());
	}
}
