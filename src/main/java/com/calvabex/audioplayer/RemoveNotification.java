/*
 * Background service that clears the audio-player notification when the app's task is removed from
 * recents. onTaskRemoved cancels it with the receiver's shared tag and id, then stops the service.
 * START_STICKY asks the system to recreate it after it is killed. Binding is not supported,
 * because onBind returns null.
 */
package com.calvabex.audioplayer;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calvabex.utils.MFApp;
import com.calvabex.utils.Utils;

public class RemoveNotification extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        Utils.log("Service started");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Utils.log("Service started");

        return START_STICKY;
    }
    
    @Override
    public void onTaskRemoved (Intent rootIntent)
    {
        NotificationManager notificationManager =
                            (NotificationManager) MFApp.getMFAppContext().
                                    getSystemService(
                                            Context.NOTIFICATION_SERVICE);

        //noinspection ConstantConditions
        notificationManager.cancel(AudioPlayerNotificationReceiver.notificationTag,
                                   AudioPlayerNotificationReceiver.notificationId);
        Utils.log("Service stopped");
        // Stopping here ends the sticky service once its only job, cancelling the notification, is
        // done.
        this.stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy()
    {
        Utils.log("Service stopped");
        this.stopSelf();
        super.onDestroy();
    }
}
