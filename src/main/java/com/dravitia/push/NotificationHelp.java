/*
 * Posts status-bar notifications at once, and schedules delayed ones through AlarmManager to start
 * BackService with the message as an extra. Delayed alarms take request codes counting up from 0
 * on one shared instance. Cancelling scans those codes from 0 upward and then resets the counter.
 * init must run before the static localNotification and cancelLocalNotification, which go through
 * that instance.
 */
package com.dravitia.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dravitia.pet.pet_android;
import com.dravitia.tloh.in.R;

public class NotificationHelp {
	/**
	 * Shared by all Notif calls and incremented after each, so every posted notification gets a
	 * new id starting at 1 and none replaces an earlier one.
	 */
	private static int notifId = 1;

	private static NotificationHelp mInstance = null;

	public static void init(pet_android ctx) {
		mInstance = new NotificationHelp(ctx);
		NotificationHelp.cancelLocalNotification();
	}

	public static void Notif(Context ctx, String msg, String soundname) {
		Log.d("Test", "Notif:" + msg);
		// 检测是否可以发送通告
		if (mInstance != null && mInstance.isPushRequestCanceled()) {
			return;
		}
		long when = System.currentTimeMillis();
		NotificationManager nManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Uri sounduri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (soundname != null && soundname.length() > 0) {
			Uri fileuri = Uri.parse("file:///android_asset/Sound/" + soundname);
			if (fileuri.getScheme() != null) {
			}
		}
		String title = ctx.getString(R.string.app_name);
		Intent mNotifIntent = new Intent(ctx, pet_android.class);
		mNotifIntent.setFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent mContentIntent = PendingIntent.getActivity(ctx, 0,
				mNotifIntent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
		mBuilder
				.setAutoCancel(true).setContentTitle(title).setContentText(msg)
				.setContentIntent(mContentIntent)
				.setSmallIcon(R.drawable.ic_stat_ic_notification).setWhen(when)
				.setOngoing(false);

		nManager.notify(notifId++, mBuilder.build());

	}

	private Context mContext = null;
	private PendingIntent pendingIntent = null;
	private int pendingRequestCode = 0;

	private int getPendingRequestCode() {
		return pendingRequestCode++;
	}

	public boolean isPushRequestCanceled() {
		// True while the counter is 0, meaning no NotifDelay since construction or the last
		// cancel; Notif posts nothing in that state once an instance exists.
		return pendingRequestCode == 0;
	}

	public NotificationHelp(Context ctx) {
		mContext = ctx;
		pendingRequestCode = 0;
	}

	public void NotifDelay(String msg, long delaySnd) {
		Intent myIntent = new Intent(mContext, BackService.class);
		myIntent.putExtra("message", msg);
		// A distinct request code keeps each alarm's PendingIntent separate; with one shared code,
		// FLAG_UPDATE_CURRENT would replace the earlier message instead of adding an alarm.
		int requestCode = getPendingRequestCode();
		pendingIntent = PendingIntent.getService(mContext, requestCode, myIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Converts seconds to milliseconds on the elapsed-realtime clock that the wakeup alarm
		// type uses; a 30-second delay fires at now + 30000 ms.
		long alarmTimes = SystemClock.elapsedRealtime() + delaySnd * 1000;
		// API 23 and up fires exactly even in idle mode, API 19 to 22 fires exactly, and older
		// releases use set.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				// 休眠状态仍然保持alarm功能
				am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						alarmTimes,
						pendingIntent);
			} else
				am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTimes,
						pendingIntent);
		} else {
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTimes,
					pendingIntent);
		}
		Log.d("Test", "NotifyRequestCode:" + requestCode + " Msg:" + msg
				+ " DelaySec:" + delaySnd);
	}

	public void cancelNotifDelay() {
		Intent myIntent = new Intent(mContext, BackService.class);
		int requestCode = 0;
		// FLAG_NO_CREATE returns null when no alarm exists for a code, so the scan stops at the
		// first unused code and reaches only codes contiguous from 0.
		while (true) {
			pendingIntent = PendingIntent.getService(mContext, requestCode,
					myIntent, PendingIntent.FLAG_NO_CREATE);
			if (pendingIntent == null) {
				break;
			}
			Log.d("Test", "cancel:" + requestCode);
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);
			// Cancelling the PendingIntent as well means a later FLAG_NO_CREATE lookup for this
			// code finds nothing.
			pendingIntent.cancel();
			requestCode += 1;
		}
		pendingRequestCode = 0;
	}

	/**
	 * 添加并发送本地推送
	 * 
	 * @param msg
	 *          推送内容
	 * @param delay
	 *          距离现在的时间秒数
	 */
	public static void localNotification(String msg, double delay) {
		// The cast truncates the fraction: a delay of 2.9 schedules 2 seconds.
		mInstance.NotifDelay(msg, (long) delay);
	}

	/**
	 * 取消本地推送
	 */
	public static void cancelLocalNotification() {
		mInstance.cancelNotifDelay();
	}
}
