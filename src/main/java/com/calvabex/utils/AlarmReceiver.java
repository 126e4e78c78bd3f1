package com.calvabex.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.mflib_common.R;

/**
 * Fires the radio alarm (R.bool.enableAlarm) scheduled through AlarmManager with the live audio
 * section's id as the long extra "SectionId". With the app in front, the main screen starts the
 * stream ("ALARM_FOREGROUND_PLAY") and shows the alarm sheet ("show_bottom_sheet"). Otherwise an
 * alarm notification rings until the user opens the app, whose main screen then plays the
 * section ("RadioAlarm"); stopPlayback silences it once the app is back in front.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "radio_alarm";
    private static final int NOTIFICATION_ID = 4711;

    public static void createNotificationChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Radio alarm",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM),
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MFApp.isAppForegrounded()) {
            context.sendBroadcast(new Intent("ALARM_FOREGROUND_PLAY").setPackage(context.getPackageName()));
            context.sendBroadcast(new Intent("show_bottom_sheet").setPackage(context.getPackageName()));
            return;
        }
        Intent open = new Intent(context, SectionFrontActivity.class);
        open.putExtra("RadioAlarm", true);
        open.putExtra("SectionId", intent.getLongExtra("SectionId", 0));
        open.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(context.getString(R.string.launcher_app_label))
                .setContentText("Radio alarm")
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .setAutoCancel(true);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_INSISTENT;
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Removes a ringing alarm notification.
     */
    public void stopPlayback(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
