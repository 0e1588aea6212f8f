/*
 * A game activity that cancels any pending reminder alarm at startup and lets game code hand
 * reminder requests to MyAlarmReceiver by broadcast. The static instance is what gives the static
 * putNotificationExtra a Context to send from.
 */
package com.talmelio.mobile.tapadventure.google;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.haxe.lime.GameActivity;

public class MainActivity extends GameActivity {
    private static MainActivity instance = null;
    private PendingIntent alarmPendingIntent;
    public MySimpleReceiver receiverForSimple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first so the static putNotificationExtra has a Context; calling it before any
        // onCreate has run would throw NullPointerException.
        instance = this;
        super.onCreate(savedInstanceState);
        // Cancel, then reset: text "no" with time 0 makes the receiver store a cleared reminder
        // and arm no alarm.
        onStopAlarm(null);
        putNotificationExtra("", "no", 0);
    }

    public void onStopAlarm(View view) {
        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(MyAlarmReceiver.ALARM);
        alarmPendingIntent = PendingIntent.getBroadcast(this, MyAlarmReceiver.REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmPendingIntent != null) {
            alarmManager.cancel(alarmPendingIntent);
        }
    }

    // called by the game through Lime's JNI: stores the reminder and schedules it time ms ahead
    public static void putNotificationExtra(String title, String text, int time) {
        Intent intent = new Intent(MyAlarmReceiver.ACTION);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("time", time);
        instance.sendBroadcast(intent);
    }
}
