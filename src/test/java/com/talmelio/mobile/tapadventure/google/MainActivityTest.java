/*
 * Robolectric tests of the game's offline reminder. They expect putNotificationExtra and
 * MyAlarmReceiver.onStartAlarm to set an RTC_WAKEUP alarm, with putNotificationExtra also keeping
 * title, text and due time in the offlineGold preferences. They also expect the fired alarm to
 * start MySimpleService, a boot to set the alarm again, and a launch or the text "no" to clear it
 * all. Each test seeds preferences or calls the real code, idles the main looper so broadcasts
 * arrive, then reads the shadows.
 */
package com.talmelio.mobile.tapadventure.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AlarmManager, read for the next scheduled alarm.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final SharedPreferences saved = app.getSharedPreferences("offlineGold", Context.MODE_PRIVATE);

    // delivers the pending broadcasts, then runs the service that they started, as Android would
    private void runStartedService() {
        // Broadcasts wait in the main looper's queue; without idling, no service start would be
        // recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            // Robolectric only records a started service, so the test builds the service and calls
            // onHandleIntent with the same intent; null means nothing was started.
            Robolectric.buildService(MySimpleService.class, started).create().get().onHandleIntent(started);
        }
    }

    @Test
    public void launchCancelsTheReminder() {
        // Sets up both things a launch must clear: an alarm 60 s out and a reminder already shown.
        new MyAlarmReceiver().onStartAlarm(app, 60000);
        Intent shown = new Intent().putExtra("title", "Gold").putExtra("text", "Come back");
        Robolectric.buildService(MySimpleService.class).create().get().onHandleIntent(shown);

        Robolectric.setupActivity(MainActivity.class);
        runStartedService();

        assertNull(alarms.getNextScheduledAlarm());
        assertEquals("no", saved.getString("text", null));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void scheduleStoresTheReminderAndSetsTheAlarm() {
        Robolectric.setupActivity(MainActivity.class);
        MainActivity.putNotificationExtra("Gold", "Come back", 3600000);
        shadowOf(Looper.getMainLooper()).idle();

        // Expected trigger is now plus 3600000 ms, one hour; the 1000 ms delta covers the time
        // between the call and this line.
        long due = System.currentTimeMillis() + 3600000;
        assertEquals("Gold Come back", saved.getString("title", null) + " " + saved.getString("text", null));
        assertEquals(due, saved.getLong("time", 0), 1000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(due, alarm.getTriggerAtMs(), 1000);
    }

    @Test
    public void firedAlarmShowsTheStoredReminder() throws Exception {
        saved.edit().putString("title", "Gold").putString("text", "Come back").commit();
        new MyAlarmReceiver().onStartAlarm(app, 1000);
        // operation is the alarm's PendingIntent; send delivers it as if the alarm had fired.
        alarms.getNextScheduledAlarm().operation.send();
        runStartedService();

        Notification notification = shadowOf(notifications).getNotification(MySimpleService.NOTIFICATION_ID);
        assertEquals("Gold", shadowOf(notification).getContentTitle());
        assertEquals("Come back", shadowOf(notification).getContentText());
        // A tap on the reminder should open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void firedAlarmShowsNothingAfterNo() throws Exception {
        saved.edit().putString("text", "no").commit();
        new MyAlarmReceiver().onStartAlarm(app, 1000);
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // With the text "no", not even a service start should happen.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bootSetsTheAlarmAgain() {
        // After the boot the alarm should use this stored time, ten minutes ahead, not a new
        // delay.
        long due = System.currentTimeMillis() + 600000;
        saved.edit().putString("text", "Come back").putLong("time", due).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(due, alarms.getNextScheduledAlarm().getTriggerAtMs(), 1000);
    }

    @Test
    public void bootSetsNoAlarmForAReminderWithoutDelay() {
        Robolectric.setupActivity(MainActivity.class);
        // Delay 0: neither this call nor the boot broadcast should leave an alarm scheduled.
        MainActivity.putNotificationExtra("Gold", "Come back", 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.getNextScheduledAlarm());
    }
}
