/*
 * Builds, shows and clears the ongoing audio-player notification, and receives the broadcasts its
 * buttons send. showNotification picks a builder by platform level and fills a custom RemoteViews
 * layout. Its play/pause button, stop button and body tap each become a PendingIntent broadcast
 * back to this receiver. onReceive maps those package-prefixed actions to AudioPlayer calls, or
 * opens the section that was current when the notification was built; that section is kept in a
 * static field and also travels as an intent extra. On Android O and later
 * createNotificationChannel has to run before anything is posted, because both builders name that
 * channel by id.
 */
package com.calvabex.audioplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.calvabex.activity.MFActivity;
import com.calvabex.activity.SectionFront;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

public class AudioPlayerNotificationReceiver extends BroadcastReceiver
{
    /**
     * Section that was current when the notification was last built. It is static so that the
     * receiver instance handling a later tap can still read it, and launchAppInRadioSection
     * prefers it over the intent extra.
     */
    private static SectionHandler.NewsSection   currentAudioSection;
    public static final int         notificationId  =   2010;
    /**
     * Tag and id together identify the one notification, so notify and both cancel calls must pass
     * the same pair. With id 2010 the tag is "notificationTag-2010".
     */
    public static final String      notificationTag =   "notificationTag-" + String.valueOf(notificationId);
    
    /**
     * Registers the player channel on Android O and later; below O there are no channels and the
     * call does nothing. The channel id and visible name are the same string resource, which the
     * builders also pass to setChannelId, so they must stay the same resource.
     */
    public static void createNotificationChannel (Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Utils.logPush("AudioPlayerNotificationReceiver.createNotificationChannel()");
            
                NotificationManager notificationManager =   (NotificationManager)
                                                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                String appName                          =   context.getString(R.string.notificationChannelAudioPlayer);
                NotificationChannel channel             =   new NotificationChannel(appName, appName,
                                                                                    NotificationManager.IMPORTANCE_HIGH);
                
                //noinspection ConstantConditions
                channel.setDescription("Channel: "                              +
                                       appName);
                channel.enableLights(false);
                channel.enableVibration(false);
                // A null sound turns the channel's sound off, in line with the disabled lights and
                // vibration.
                channel.setSound(null, null);
                // Overrides the importance given in the constructor, so the channel is registered
                // with low importance and makes no sound for the ongoing player updates.
                channel.setImportance(NotificationManager.IMPORTANCE_LOW);
                //noinspection ConstantConditions
                notificationManager.createNotificationChannel(channel);
        }
    } 
    
    /**
     * Each action is the package name plus a fixed suffix, the same form the builders put on their
     * PendingIntents, so a suffix must change in both places at once. Any other action is ignored.
     */
    @Override
    public void onReceive (Context context, Intent intent)
    {
        final String action;

        if (context == null)
        {
            Utils.log("AudioPlayerNotificationReceiver.onReceive()::context is null");
            return;
        }
        else
        {
            action                              =    intent.getAction();
            
            Utils.log("AudioPlayerNotificationReceiver.onReceive(" +
                      action                                        +
                      ")");
            
            if (action.equals(context.getPackageName() + ".AUDIO_PLAY"))
            {
                AudioPlayer.resumePlaying();
            }
            else if (action.equals(context.getPackageName() + ".AUDIO_PAUSE"))
            {
                AudioPlayer.pauseReading();
            }
            else if (action.equals(context.getPackageName() + ".AUDIO_STOP"))
            {
                AudioPlayer.stopPlaying();
            }
            else if (action.equals(context.getPackageName() + ".OPEN_RADIO_SECTION"))
            {
                // The body tap's PendingIntent is created one-shot, so it can fire only once until
                // a notification is built again.
                launchAppInRadioSection(context, intent);
                AudioPlayer.sendUpdate();
            }
        }
    }
    
    /**
     * Picks the section to open: currentAudioSection first, or else the AudioSectionId extra when
     * it is a NewsSection; with neither, nothing happens. When MFActivity reports no visible
     * activity it starts SectionFront for that section; otherwise it only sets the current section
     * on SectionHandler. Any exception is printed and swallowed, so a bad extra cannot crash the
     * receiver.
     */
    private void launchAppInRadioSection (Context context, Intent intent)
    {
        try
        {
            SectionHandler.NewsSection currentSection   =   currentAudioSection;
            // getExtras can be null for a bare intent, so the lookup guards it and falls back to
            // null.
            Object sectionExtra = intent.getExtras() != null ? intent.getExtras().get("AudioSectionId") : null;

            if (currentSection == null && sectionExtra instanceof SectionHandler.NewsSection)
            {
                currentSection  =   (SectionHandler.NewsSection) sectionExtra;
            }

            if (currentSection != null)
            {
                if (MFActivity.getVisibilityCount() == 0)
                {
                    Utils.log("+++++++" + currentSection.mSectionId);
                    Intent resultIntent = new Intent (context, SectionFront.class);
                    resultIntent.putExtra("SectionId", currentSection.mSectionId);
                    resultIntent.putExtra("PushNotification", true);
                    // NEW_TASK is required because a receiver context is not an Activity.
                    // CLEAR_TOP reuses an existing SectionFront in the task, dropping activities
                    // above it, instead of stacking another one.
                    resultIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    
                    context.startActivity(resultIntent);
                }
                else
                {
                    SectionHandler.setCurrentSection(currentSection);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Cancels by the same tag and id that notify used. A null context is logged and ignored.
     */
    public static void removeNotification (Context context)
    {
        if (context == null)
        {
            Utils.log("showNotification::removeNotification()::context is null");
            return;
        }

        NotificationManager notificationManager =   (NotificationManager)
                                                    context.getSystemService(Context.NOTIFICATION_SERVICE);

        //noinspection ConstantConditions
        notificationManager.cancel(notificationTag, notificationId);
    }
    
    /**
     * On Android N and later the work goes to showNotificationV24. Below N it uses
     * NotificationCompat and posts implicit broadcasts that carry only an action, so they reach
     * this receiver only through an action match.
     */
    public static void showNotification (Context context)
    {
        if (context == null)
        {
            Utils.log("AudioPlayerNotificationReceiver::showNotification()::context is null");
            return;
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            showNotificationV24(context);
            return;
        }
        NotificationCompat.Builder  builder =   new NotificationCompat.Builder(context);
        
        builder.setLocalOnly(true);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                                            R.drawable.app_icon));
        builder.setContentTitle(context.getResources().getString(R.string.appName));
        builder.setContentText(AudioPlayer.getAudioTitle());
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            builder.setChannelId(context.getString(R.string.notificationChannelAudioPlayer));
        }
        RemoteViews                 contentView =   new RemoteViews(context.getPackageName(),
                                                                    R.layout.notif_audio_player);

        // The busy spinner starts hidden, and only the PREPARING case shows it.
        contentView.setViewVisibility(R.id.busyIcon, View.GONE);
        
        Intent  intent  =   new Intent();

        // PAUSED, STOPPED and ERROR give a play icon that broadcasts AUDIO_PLAY, and PLAYING gives
        // a pause icon that broadcasts AUDIO_PAUSE. PREPARING hides the buttons and shows the
        // spinner. UNINITIALIZED matches no case, so the play/pause view keeps its layout default
        // and gets no click intent.
        switch (AudioPlayer.getState())
        {
            case PAUSED:
            case STOPPED:
            case ERROR:
                intent.setAction(context.getPackageName() + ".AUDIO_PLAY");

                contentView.setImageViewResource(R.id.playPause,   android.R.drawable.ic_media_play);
                // Every PendingIntent here shares request code notificationId. They stay distinct
                // because the system compares their intents by action, so FLAG_UPDATE_CURRENT only
                // replaces the one with the same action.
                contentView.setOnClickPendingIntent(R.id.playPause,
                                                    PendingIntent.getBroadcast(context, notificationId, intent,
                                                                               PendingIntent.FLAG_UPDATE_CURRENT));
                break;

            case PLAYING:
                contentView.setViewVisibility(R.id.action_buttons, View.VISIBLE);
                intent.setAction(context.getPackageName() + ".AUDIO_PAUSE");

                contentView.setImageViewResource(R.id.playPause, android.R.drawable.ic_media_pause);
                contentView.setOnClickPendingIntent(R.id.playPause,
                                                    PendingIntent.getBroadcast(context, notificationId, intent,
                                                                               PendingIntent.FLAG_UPDATE_CURRENT));
                break;

            case PREPARING:
                contentView.setViewVisibility(R.id.action_buttons, View.GONE);
                contentView.setViewVisibility(R.id.busyIcon, View.VISIBLE);
        }

        // Stop gets its own intent so that its action differs from play/pause and it resolves to a
        // separate PendingIntent.
        intent    =   new Intent();
        intent.setAction(context.getPackageName() + ".AUDIO_STOP");
        contentView.setOnClickPendingIntent(R.id.stopPlayback,
                                            PendingIntent.getBroadcast(context, notificationId, intent,
                                                                       PendingIntent.FLAG_UPDATE_CURRENT));
        contentView.setTextViewText(R.id.audioTitle, AudioPlayer.getAudioTitle());

        Intent openRadioSection =   new Intent(context, AudioPlayerNotificationReceiver.class);
        Utils.log("++++++++++++" + SectionHandler.getCurrentSection().mSectionId);
        // The section is stored statically and also put into the intent, so
        // launchAppInRadioSection can use whichever one is available.
        currentAudioSection     =   SectionHandler.getCurrentSection();
        openRadioSection.putExtra("AudioSectionId", SectionHandler.getCurrentSection())
                        .setAction(context.getPackageName() + ".OPEN_RADIO_SECTION")
                        .putExtra("NotificationId", notificationId)
                        .putExtra("NotificationTag", notificationTag);
        // FLAG_ONE_SHOT lets the body tap fire once. The section extra travels inside this intent.
        builder.setContentIntent(PendingIntent.getBroadcast(context, notificationId, openRadioSection,
                                                            PendingIntent.FLAG_ONE_SHOT));

        builder.setContent(contentView);
        // On Android O and later the channel's low importance decides how the notification is
        // shown, not this priority.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setCategory(Notification.CATEGORY_PROGRESS);
        builder.setShowWhen(true);

        final Notification notification =   builder.build();
        
        // The largest possible timestamp, so any ordering by time ranks this notification as
        // newest.
        notification.when               =   Long.MAX_VALUE;
        // DEFAULT_LIGHTS, DEFAULT_SOUND and DEFAULT_VIBRATE share no bits, so masking by each in
        // turn leaves defaults at zero: no default sound, vibration or lights.
        notification.defaults           &=  Notification.DEFAULT_LIGHTS;
        notification.defaults           &=  Notification.DEFAULT_SOUND;
        notification.defaults           &=  Notification.DEFAULT_VIBRATE;
        // Ongoing, so the user cannot swipe it away; removeNotification and RemoveNotification
        // cancel it by tag and id.
        notification.flags              |=  Notification.FLAG_ONGOING_EVENT;

        final NotificationManager   notificationManager =   (NotificationManager)
                                                            context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        //noinspection ConstantConditions
        notificationManager.notify(notificationTag, notificationId, notification);
    }
    
    /**
     * Uses the same layout, actions and flags as the compat path, but with the framework
     * Notification.Builder. Here every broadcast intent names this receiver class explicitly, so
     * delivery does not depend on action matching.
     */
    public static void showNotificationV24 (final Context context)
    {
        if (context == null)
        {
            Utils.log("AudioPlayerNotificationReceiver::showNotification()::context is null");
            return;
        }
        Notification.Builder  builder =   new Notification.Builder(context);
        
        builder.setLocalOnly(true);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                                            R.drawable.app_icon));
        builder.setContentTitle(context.getResources().getString(R.string.appName));
        builder.setContentText(AudioPlayer.getAudioTitle());
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
    
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            builder.setChannelId(context.getString(R.string.notificationChannelAudioPlayer));
        }
    
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                                                  R.layout.notif_audio_player);
    
        contentView.setViewVisibility(R.id.busyIcon, View.GONE);
    
        // Explicit intent to this receiver; the switch below sets its action for each state.
        Intent intent  =   new Intent(context, AudioPlayerNotificationReceiver.class);
        switch (AudioPlayer.getState())
        {
            case PAUSED:
            case STOPPED:
            case ERROR:
                intent.setAction(context.getPackageName() + ".AUDIO_PLAY");
            
                contentView.setImageViewResource(R.id.playPause,   android.R.drawable.ic_media_play);
                contentView.setOnClickPendingIntent(R.id.playPause,
                                                    PendingIntent.getBroadcast(context, notificationId, intent,
                                                                               PendingIntent.FLAG_UPDATE_CURRENT));
                break;
        
            case PLAYING:
                contentView.setViewVisibility(R.id.action_buttons, View.VISIBLE);
                intent.setAction(context.getPackageName() + ".AUDIO_PAUSE");
            
                contentView.setImageViewResource(R.id.playPause, android.R.drawable.ic_media_pause);
                contentView.setOnClickPendingIntent(R.id.playPause,
                                                    PendingIntent.getBroadcast(context, notificationId, intent,
                                                                               PendingIntent.FLAG_UPDATE_CURRENT));
                break;
    
            case PREPARING:
                contentView.setViewVisibility(R.id.action_buttons, View.GONE);
                contentView.setViewVisibility(R.id.busyIcon, View.VISIBLE);
        }
    
        intent    =   new Intent(context, AudioPlayerNotificationReceiver.class);
        intent.setAction(context.getPackageName() + ".AUDIO_STOP");
        contentView.setOnClickPendingIntent(R.id.stopPlayback,
                                            PendingIntent.getBroadcast(context, notificationId, intent,
                                                                       PendingIntent.FLAG_UPDATE_CURRENT));
    
        Intent openRadioSection =   new Intent(context, AudioPlayerNotificationReceiver.class);
        Utils.log("++++++++++++" + SectionHandler.getCurrentSection().mSectionId);
        currentAudioSection     =   SectionHandler.getCurrentSection();
        openRadioSection.putExtra("AudioSectionId", SectionHandler.getCurrentSection())
                        .setAction(context.getPackageName() + ".OPEN_RADIO_SECTION")
                        .putExtra("NotificationId", notificationId)
                        .putExtra("NotificationTag", notificationTag);
        builder.setContentIntent(PendingIntent.getBroadcast(context, notificationId, openRadioSection,
                                                            PendingIntent.FLAG_ONE_SHOT));
        contentView.setTextViewText(R.id.audioTitle, AudioPlayer.getAudioTitle());
    
        builder.setContent(contentView);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setCategory(Notification.CATEGORY_PROGRESS);
        builder.setShowWhen(true);
    
        Notification notification =   builder.build();
        
        notification.when               =   Long.MAX_VALUE;
        notification.defaults           &=  Notification.DEFAULT_LIGHTS;
        notification.defaults           &=  Notification.DEFAULT_SOUND;
        notification.defaults           &=  Notification.DEFAULT_VIBRATE;
        notification.flags              |=  Notification.FLAG_ONGOING_EVENT;
        
        final NotificationManager notificationManager =   (NotificationManager)
                                    context.getSystemService(Context.NOTIFICATION_SERVICE);
        //noinspection ConstantConditions
        notificationManager.notify(notificationTag, notificationId, notification);
    }
}
