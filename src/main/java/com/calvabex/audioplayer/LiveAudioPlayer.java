/*
 * Drives the in-page live audio controls: play, pause, a loading spinner and a music-volume
 * slider. They are held in static fields so that updateButtonState can switch them from elsewhere
 * in the package. initLiveAudioPlayer binds those views from the activity layout and sends play
 * and pause to AudioService, while startLiveAudioPlayer starts playback without binding any views.
 * Both register a single SettingsContentObserver, which keeps the slider in step with the music
 * stream volume when it changes outside the app.
 */
package com.calvabex.audioplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;

public class LiveAudioPlayer
{
    public enum State
    {
        UNINITIALIZED,
        PREPARING,
        PLAYING,
        PAUSED,
        STOPPED,
        ERROR
    }
    
    /**
     * Null until initLiveAudioPlayer runs; updateButtonState returns early while btnPlay is null.
     */
    private static ImageView        btnPlay, btnPause;
    private static ProgressBar      loading;
    private static SeekBar          volumeLevelBar;
    private static
    SettingsContentObserver         mSettingsContentObserver;

    /**
     * The activity layout must contain R.id.liveAudioPlayer with the play, pause, volume and
     * loading children, because every lookup is cast and used without a null check. Each call
     * rebinds the static views to the given activity.
     */
    public static void initLiveAudioPlayer (final Activity activity,final SectionHandler.NewsSection liveAudioNewsSection)
    {
        final View  liveAudioPlayer =   activity.findViewById(R.id.liveAudioPlayer);

        btnPlay                     =   (ImageView) liveAudioPlayer.findViewById(R.id.play);
        btnPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                // The listener captures the section, so play always starts the section passed at
                // init.
                AudioService.playAudio(activity, liveAudioNewsSection);
            }
        });

        btnPause                    =   (ImageView) liveAudioPlayer.findViewById(R.id.pause);
        btnPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                AudioService.pauseAudio(activity);
            }
        });
        
        // Registered only while the field is null, so repeated init calls add no more observers.
        // new Handler() ties onChange to the looper of the calling thread.
        if (mSettingsContentObserver == null)
        {
            mSettingsContentObserver    =   new SettingsContentObserver( new Handler() );

            MFApp
                .getMFAppContext()
                .getContentResolver()
                .registerContentObserver(
                        android.provider.Settings.System.CONTENT_URI,
                        true,
                        mSettingsContentObserver );
        }
        
        
        volumeLevelBar              =   (SeekBar) liveAudioPlayer.findViewById(R.id.volumeLevelBar);
        final AudioManager audioManager =   (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null)
        {
            // The slider range matches the stream. With a maximum of 15 the bar runs from 0 to 15,
            // one step per volume index.
            volumeLevelBar.setMax (
                    audioManager.
                            getStreamMaxVolume (
                                    AudioManager.STREAM_MUSIC
                            ));

            volumeLevelBar.setProgress(
                    audioManager.
                            getStreamVolume(
                                    AudioManager.STREAM_MUSIC));

            volumeLevelBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(
                        SeekBar seekBar,
                        int progress,
                        boolean fromUser)
                {
                    // fromUser is ignored, so the observer's own setProgress also calls
                    // setStreamVolume; it passes the value just read, which leaves the volume
                    // unchanged. Flag 0 shows no system volume UI.
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            progress,
                            0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });
        }

        loading                     =   (ProgressBar) liveAudioPlayer.findViewById(R.id.loading);

        int color                   =   MFApp.getAppColor();
        btnPlay.setColorFilter(color);
        btnPause.setColorFilter(color);
        ((ImageView)liveAudioPlayer.findViewById(R.id.volumeUp)).setColorFilter(color);
        ((ImageView)liveAudioPlayer.findViewById(R.id.volumeDown)).setColorFilter(color);

        // Tint lists on a SeekBar exist only from Lollipop on; older versions keep the default
        // colours.
        if (Build.VERSION.SDK_INT   >=  Build.VERSION_CODES.LOLLIPOP)
        {
            volumeLevelBar.setProgressTintList(ColorStateList.valueOf(color));
            volumeLevelBar.setThumbTintList(ColorStateList.valueOf(color));
        }

        UIUtils.setAppColor(loading);
    }

    /**
     * ERROR shows the same buttons as stopped, and the spinner is visible only while PREPARING.
     */
    static void updateButtonState(State state)
    {
        if ((btnPlay == null) || (btnPlay.getContext() == null))
        {
            return;
        }

        switch (state)
        {
            case UNINITIALIZED:
            case STOPPED:
            case PAUSED:
                // Stopped and paused share the same state
                btnPlay.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                break;

            case PREPARING:
                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                break;

            case PLAYING:
                loading.setVisibility(View.GONE);
                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
                break;

            case ERROR:
                loading.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Works without the player views: the observer is registered here too, and onChange skips the
     * slider refresh while volumeLevelBar is null. AudioService.updateButtonState is called before
     * playAudio.
     */
    public static void startLiveAudioPlayer (Context context, SectionHandler.NewsSection liveAudioNewsSection)
    {
        if (mSettingsContentObserver == null)
        {
            mSettingsContentObserver    =   new SettingsContentObserver( new Handler() );

            MFApp
                .getMFAppContext()
                .getContentResolver()
                .registerContentObserver(
                        android.provider.Settings.System.CONTENT_URI,
                        true,
                        mSettingsContentObserver );
        }

        AudioService.updateButtonState(context, true);
        AudioService.playAudio(context, liveAudioNewsSection);
    }

    public static class SettingsContentObserver extends ContentObserver
    {
        SettingsContentObserver(Handler handler)
        {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications()
        {
            return super.deliverSelfNotifications();
        }

        /**
         * Fires for any change under Settings.System, not only volume, and rereads the music
         * stream volume each time, taking the AudioManager from the slider's context.
         */
        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);

            if (volumeLevelBar != null)
            {
                AudioManager audioManager = (AudioManager) volumeLevelBar.getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null)
                {
                    volumeLevelBar.setProgress(
                            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        }
    }
}
