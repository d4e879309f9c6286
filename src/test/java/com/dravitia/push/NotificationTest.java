/*
 * Tests local notifications: NotificationHelp.localNotification sets an elapsed-time wake-up alarm
 * whose intent starts BackService, the service posts the message under the app's name with a tap
 * that opens pet_android, and cancelLocalNotification removes alarms by request code.
 */
package com.dravitia.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dravitia.pet.App;
import com.dravitia.pet.pet_android;
import com.dravitia.tloh.in.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Robolectric's view of the alarm service, for reading scheduled alarms.
     */
    static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    static List<Notification> posted(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aScheduledMessageIsPostedWhenItsAlarmFiresAndOpensTheGame() throws Exception {
        pet_android game = App.start().get();
        // Delay in seconds; 30.9 gives a trigger 30000 ms from now, so the fraction is dropped.
        NotificationHelp.localNotification("Feed your pet", 30.9);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(game).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(SystemClock.elapsedRealtime() + 30000, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BackService.class.getName(), fired.getComponent().getClassName());

        // Runs the service as the fired alarm would, with the intent saved in the alarm.
        Robolectric.buildService(BackService.class, fired).create().startCommand(0, 1);
        Notification notification = posted(game).get(0);
        assertEquals(game.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Feed your pet", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(pet_android.class.getName(), tap.getComponent().getClassName());

        NotificationHelp.cancelLocalNotification();
        assertNull(alarms(game).getNextScheduledAlarm());
        // Calling Notif directly after the cancel leaves the posted count at one.
        NotificationHelp.Notif(game, "not now", null);
        assertEquals(1, posted(game).size());
    }

    @Test
    public void cancellingStopsAtTheFirstMissingRequestCode() throws Exception {
        pet_android game = App.start().get();
        // Three alarms, set in order, at 10, 20 and 30 seconds.
        NotificationHelp.localNotification("one", 10);
        NotificationHelp.localNotification("two", 20);
        NotificationHelp.localNotification("three", 30);
        // Finds the second alarm's PendingIntent by request code 1 without making one, then
        // removes both the alarm and the PendingIntent.
        PendingIntent second = PendingIntent.getService(game, 1, new Intent(game, BackService.class), PendingIntent.FLAG_NO_CREATE);
        ((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).cancel(second);
        second.cancel();

        // Cancelling removes the first alarm and stops at the missing code, so the third survives.
        NotificationHelp.cancelLocalNotification();
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms(game).getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals("three", shadowOf(left.get(0).operation).getSavedIntent().getStringExtra("message"));
        // The survivor is the 30 s alarm, due more than 20 s from now.
        assertTrue(left.get(0).getTriggerAtMs() > SystemClock.elapsedRealtime() + 20000);
    }
}
