/*
 * Keeps the app running in the foreground with an ongoing notification, and reacts to action
 * strings delivered through started intents. onStartCommand dispatches on the action. The start
 * action builds and posts the notification through CustomNotification. The main action opens the
 * Player activity. The stop action leaves the foreground, stops the service and broadcasts an exit
 * action. The prev and play actions only log. The stop branch's cancelAll uses the manager that
 * CustomNotification stored.
 */
package com.telnero.madanichannelaudio.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.telnero.madanichannelaudio.Player;
import com.telnero.madanichannelaudio.R;

public class NotificationService extends Service {

    private final String LOG_TAG = "NotificationService";
    NotificationCompat.Builder status;
    NotificationManager mNotificationManager;

    MediaPlayer player;
    private static final String RADIO_CHANNEL_ID = "DI_Radio";

    public NotificationService() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is driven only by started intents.
        return null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a START_STICKY restart can deliver, or a null action throws here
        // and is caught below, so control falls through to the return.
        try {
            if (intent.getAction().equals(
                    "com.marothiatechs.customnotification.action.startforeground")) {
                CustomNotification();
            } else if (intent.getAction().equals(
                    "com.marothiatechs.customnotification.action.prev")) {
                Log.i(LOG_TAG, "Clicked Previous");

            } else if (intent.getAction().equals(
                    "com.marothiatechs.customnotification.action.play")) {
                Log.i(LOG_TAG, "Clicked Play");

            } else if (intent.getAction().equals(
                    "com.marothiatechs.customnotification.action.main")) {
                Intent i = new Intent(getApplicationContext(), Player.class);
                // The new-task flag is needed to start an activity from a service context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                // Collapses the notification shade so the opened Player is visible.
                Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(closeIntent);
                Log.i(LOG_TAG, "Clicked Next");
            } else if (intent.getAction().equals(
                    "com.marothiatechs.customnotification.action.stopforeground")) {
                Log.i(LOG_TAG, "Received Stop Foreground Intent");
                // Passing true also removes the foreground notification.
                stopForeground(true);
                stopSelf();
                sendBroadcast(new Intent("com.telnero.madanichannelaudio.action.exit"));
                mNotificationManager.cancelAll();
            }
        }catch (Exception e){}

        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    public  void CustomNotification()
    {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel mChannel = null;
        // NotificationChannel exists only from API 26; below that mChannel stays null and the
        // builder's channel id is ignored.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "Madani Channel Audio Running...";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            mChannel = new NotificationChannel(RADIO_CHANNEL_ID, name, importance);
        }

        Intent notificationIntent = new Intent(this, Player.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent, replacing
        // its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        status = new NotificationCompat.Builder(this, RADIO_CHANNEL_ID);
        status.setContentText("Madani Channel Audio Running...");
        status.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Ongoing stops the user from swiping the notification away.
        status.setOngoing(true);
        status.setSmallIcon(R.mipmap.play);
        status.setContentIntent(contentIntent);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel must be registered before startForeground posts on it.
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // Id 101 lets repeated start actions replace the same notification.
        startForeground(101, status.build());
    }
}
