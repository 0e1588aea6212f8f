/*
 * Persists a reminder and arms a single wall-clock alarm through AlarmManager, then starts
 * MySimpleService with the stored text and title when it fires. onReceive dispatches on the intent
 * action: ACTION, sent by MainActivity.putNotificationExtra, saves the reminder to the
 * "offlineGold" preferences and arms the alarm; ALARM delivers the reminder; BOOT_COMPLETED
 * re-arms from the saved absolute time. The alarm PendingIntent is built from the same ALARM
 * action and REQUEST_CODE that MainActivity.onStopAlarm uses, so that cancel matches it, and
 * FLAG_UPDATE_CURRENT means a new schedule replaces the old alarm rather than adding a second one.
 */
package com.talmelio.mobile.tapadventure.google;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class MyAlarmReceiver extends BroadcastReceiver {
    public final static String INIT = "com.talmelio.mobile.tapadventure.google.init";
    public final static String ACTION = "com.talmelio.mobile.tapadventure.google.action";
    public final static String ALARM = "com.talmelio.mobile.tapadventure.google.alarm";
    public final static int REQUEST_CODE = 12345; 
    
    /**
     * Null on a fresh receiver instance, so the ALARM branch falls back to the preferences.
     */
    private String text = null;
    private String title = null;
    
    /**
     * Turns a relative delay into an absolute RTC_WAKEUP trigger time, which wakes the device; a
     * delay of 0 or less gives a past trigger time, which AlarmManager fires at once.
     */
    public void onStartAlarm(Context context, long timeMS) {
        Log.i("MainActivity", "onStartAlarm " + timeMS);
        Intent intent = new Intent(MyAlarmReceiver.ALARM);
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, MyAlarmReceiver.REQUEST_CODE,
        		intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeMS, alarmPendingIntent);
        Log.i("MainActivity", "onStartAlarm end");
    }
    
    
    // handles scheduling requests, fired alarms and boot completion
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MyAlarmReceiver", "onReceive " + intent.getAction());
        if(intent.getAction() != null && intent.getAction().equals(MyAlarmReceiver.ACTION)) {
        	text = intent.getStringExtra("text");
        	title = intent.getStringExtra("title");
        	// The delay arrives as an int of milliseconds, so it can't exceed Integer.MAX_VALUE,
        	// about 24.8 days.
        	int timeMS = intent.getIntExtra("time", 0);
        	SharedPreferences save = context.getSharedPreferences("offlineGold", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = save.edit();
			editor.putString("text", text);
			editor.putString("title", title);
			// Stored as an absolute time so a reboot can recompute the remaining delay; for
			// example, 5000 at now=1,000,000 saves 1,005,000. 0 means no reminder is pending.
			editor.putLong("time", timeMS != 0 ? System.currentTimeMillis() + timeMS : 0);
			editor.commit();
            Log.i("MyAlarmReceiver", "text " + text);
            // "no" marks a cleared reminder; the service is started with the text only and no
            // title.
            if("no".equals(text)) {
    	        Intent receiverIntent = new Intent(context, MySimpleService.class);
    	        receiverIntent.putExtra("text", text);
    	        context.startService(receiverIntent);
            }
	        if(timeMS != 0) {
	        	onStartAlarm(context, timeMS);
	        }
        } else if(intent.getAction() != null && intent.getAction().equals(MyAlarmReceiver.INIT)) {
            Log.i("MyAlarmReceiver", "init");
        } else if(intent.getAction() != null && intent.getAction().equals(MyAlarmReceiver.ALARM)) {
        	// If the fields are still set from an ACTION on this same instance, those values are
        	// used; otherwise the saved ones are read.
        	if (text == null) {
	        	SharedPreferences save = context.getSharedPreferences("offlineGold", Context.MODE_PRIVATE);
	        	text = save.getString("text", null);
				title = save.getString("title", null);
        	}
        	Log.i("MyAlarmReceiver", "title " + title);
			// Neither a missing reminder nor the "no" value starts the service.
			if (text != null && !"no".equals(text)) {
		        Intent receiverIntent = new Intent(context, MySimpleService.class);
		        receiverIntent.putExtra("text", text);
		        receiverIntent.putExtra("title", title);
		        context.startService(receiverIntent);
			}
        } else if(intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
        	SharedPreferences save = context.getSharedPreferences("offlineGold", Context.MODE_PRIVATE);
        	text = save.getString("text", null);
        	title = save.getString("title", null);
        	long time = save.getLong("time", 0);
        	if (time != 0) {
        		// Remaining delay is the saved absolute time minus now; for example, saved
        		// 1,005,000 at now 1,003,000 re-arms 2,000 ms ahead.
        		onStartAlarm(context, time-System.currentTimeMillis());
        	}
        }
    }  
}
