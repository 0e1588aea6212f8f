/*
 * Posts or clears the game's single reminder notification each time the service is started with an
 * intent. The text "no" cancels it. Any other text is posted with the intent's title, and a tap
 * opens MainActivity. All reminders share one id, so a new one replaces the old.
 */
package com.talmelio.mobile.tapadventure.google;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

public class MySimpleService extends IntentService {
    /**
     * notify replaces and cancel clears the notification under this one id; the tests also look it
     * up by it.
     */
    public final static int NOTIFICATION_ID = 1;

    public MySimpleService() {
        super("MySimpleService");
    }

    // "no": the player is back, the reminder goes; any other text is shown
    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String text = intent.getStringExtra("text");
        if ("no".equals(text)) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with request code 0 and updates its
        // extras.
        PendingIntent openGame = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(text)
                .setContentIntent(openGame)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
