package com.dravitia.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the alarm that NotificationHelp.NotifDelay sets: posts the scheduled message and stops.
 */
public class BackService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			NotificationHelp.Notif(this, intent.getStringExtra("message"), null);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
