/*
 * Runs one shared podcast player held entirely in static fields: a single MediaPlayer, the bound
 * player views, the current audio URL and title, and a State value. initPodcastPlayer binds the
 * views and wires the buttons. setSelectedStory or setSelectedAudio then chooses an item from
 * SectionFront.mContentList and resolves its URL to either a downloaded file or a remote address.
 * playAudio prepares a new MediaPlayer on a worker thread, and state changes are published through
 * sendUpdate, which notifies the registered listener and shows or removes the notification. Audio
 * focus callbacks pause and resume playback, and on completion the adapter callback is asked to
 * continue with the next item; the view fields stay null until initPodcastPlayer has run.
 */
package com.calvabex.audioplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvabex.activity.AudioDownloads;
import com.calvabex.activity.AudioSectionAdapter;
import com.calvabex.activity.SectionFront;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.ComScoreAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.Utils;

import java.io.File;
import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioPlayer {

	/**
	 * Notified from sendUpdate on each published change; initPodcastPlayer casts the hosting
	 * activity to this type, so that activity must implement it.
	 */
	public interface AudioPlayerListener {
		void onPlaybackStatusChanged();
	}
	/**
	 * Called from onCompletion with the indexes of the item that just finished, so the adapter can
	 * choose and start whatever follows it.
	 */
	public interface AdapterCallBackListener {
		void playNextAudio(int audioIndex, int audioIndexSegment);
	}

	/**
	 * PREPARING lasts from playAudio until onPrepared or a failure; sendUpdate shows the
	 * notification for PREPARING, PLAYING and PAUSED and removes it for STOPPED and ERROR.
	 */
	public static enum State { PREPARING, PLAYING, PAUSED, STOPPED, ERROR }

	/**
	 * Installed and cleared under the AudioPlayer.class lock; player callbacks compare against it
	 * to ignore players that have since been replaced.
	 */
	private static MediaPlayer mp;
	private static TextView tvElapsedTime, tvDuration, tvTitle;
	private static ProgressBar loading;
	private static SeekBar progressBar;
	private static ImageView btnPlayPause, btnRewind, btnForward;
	private static Activity activity;
	private static AudioPlayerListener audioPlayerListener;
	private static AdapterCallBackListener adapterCallBackListener;
	private static String audioUrl, audioTitle;

	private static State playerState = State.STOPPED;
	private static OnAudioFocusChangeListener afChangeListener;
	/**
	 * Set only by pauseReading, so that a focus gain does not resume audio the user paused;
	 * cleared whenever playback starts, resumes or stops.
	 */
	private static boolean isPausedByUser = false;
	/**
	 * Indexes into SectionFront.mContentList and into the item's media JSON array; a segment index
	 * of -1 stops onCompletion from asking for the next audio.
	 */
	private static int selectedAudioIndex = 0,selectedAudioSegmentIndex = 0;

	public static State getState() {
		return playerState;
	}

	public static int getSelectedAudioIndex() {
		return selectedAudioIndex;
	}

	/**
	 * A newly chosen item always starts at its first segment.
	 */
	public static void setSelectedAudioIndex(int selectedAudioIndex) {
		AudioPlayer.selectedAudioIndex = selectedAudioIndex;
		AudioPlayer.selectedAudioSegmentIndex = 0;
	}

	public static int getSelectedAudioSegmentIndex() {
		return selectedAudioSegmentIndex;
	}

	static String getAudioTitle() {
		return AudioPlayer.audioTitle;
	}

	/**
	 * Also called from worker threads (resumePlaying, the playAudio failure path), so the listener
	 * is not guaranteed to run on the main thread.
	 */
	public static void sendUpdate() {

		if (audioPlayerListener != null)
			audioPlayerListener.onPlaybackStatusChanged();

		if (playerState != State.STOPPED && playerState != State.ERROR)
			AudioPlayerNotificationReceiver.showNotification(MFApp.getMFAppContext());
		else
			AudioPlayerNotificationReceiver.removeNotification(MFApp.getMFAppContext());
	}

	public static void registerListener(AudioPlayerListener listener) {
		AudioPlayer.audioPlayerListener = listener;
	}

	/**
	 * This will be called whenever playing an audio
	 */
	public static void playAudio() {

		// The offline test looks at audioUrl, so a story must already be selected; a downloaded
		// file can play with no network.
		if (!NetworkHelper.isNetworkConnected(MFApp.getMFAppContext(), false) && !AudioPlayer.isAvailableOffline()) {//Check network whether it is connected and also file is not in downloaded mode
			Toast.makeText(MFApp.getMFAppContext(), R.string.no_internet_text, android.widget.Toast.LENGTH_SHORT).show();
			return;
		}

		AudioService.closeAudio(MFApp.getMFAppContext());

		Utils.log("Trying to Play: " + audioUrl);

		// stopPlaying leaves a PREPARING player to its own worker thread, so an earlier
		// preparation still in progress releases itself once it sees mp replaced or the state
		// changed.
		stopPlaying();
		playerState = State.PREPARING;
		isPausedByUser = false;

		sendUpdate();

		// prepare() blocks until the source is ready, which can be slow for a network stream, so
		// it runs off the caller's thread.
		new Thread() {

			public void run() {
				try {
					final MediaPlayer player = new MediaPlayer();
					// A stop between here and the state being set to PREPARING would leave the
					// state STOPPED; in that case the new player is released rather than
					// installed. Example: tap play, then stop before this thread runs, and this
					// player is discarded.
					synchronized (AudioPlayer.class) {
						if (playerState != AudioPlayer.State.PREPARING) {
							player.release();
							return;
						}
						mp = player;
						AudioPlayer.getAudioFocus();
					}
					player.setDataSource(audioUrl);

					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer arg0) {

							// A callback from a superseded player must not change the shared
							// state.
							if (arg0 != mp)
								return;

							Utils.log("Media Player Prepared");

							playerState = AudioPlayer.State.PLAYING;

							Utils.log("Playing: " + audioUrl);

							AudioPlayer.sendUpdate();

							// getDuration returns -1 when no duration is known; otherwise
							// milliseconds become whole seconds for the seek bar, e.g. 185400 ms
							// gives a maximum of 185.
							if (arg0.getDuration() != -1) {

								final int duration = (arg0.getDuration() / 1000);
								progressBar.setMax(duration);

								String sDuration = Utils.getDuration(duration);

								if(!TextUtils.isEmpty(sDuration))
								{
									tvDuration.setVisibility(View.VISIBLE);
									tvDuration.setText(sDuration);
								}
							}

							// Runs the shared updateSeekBar body on a fresh thread for each
							// prepared player.
							new Thread(updateSeekBar).start();
						}
					});

					// While buffering, the spinner replaces the play/pause button; returning false
					// leaves the info unhandled.
					player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mp, int what, int extra) {
							switch (what) {
								case MediaPlayer.MEDIA_INFO_BUFFERING_START:
									loading.setVisibility(View.VISIBLE);
									btnPlayPause.setVisibility(View.GONE);
									break;
								case MediaPlayer.MEDIA_INFO_BUFFERING_END:
									loading.setVisibility(View.GONE);
									btnPlayPause.setVisibility(View.VISIBLE);
									break;
							}
							return false;
						}
					});


					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer arg0) {

							Utils.log("AudioPlayer()::reading completed");

							Analytics.logEvent("Play Audio","Read Finished",audioTitle);
							WhizGoogleAnalytics.logEvent("Play Audio","Read Finished",audioTitle,"",null,"");
							ComScoreAnalytics.onLogEvent("Play Audio","Read Finished");

							playerState = AudioPlayer.State.STOPPED;
							AudioPlayer.sendUpdate();

							if (selectedAudioSegmentIndex != -1 && adapterCallBackListener != null)
								adapterCallBackListener.playNextAudio(AudioPlayer.selectedAudioIndex, AudioPlayer.selectedAudioSegmentIndex);
						}
					});

					// Returning false makes MediaPlayer also call the completion listener, which
					// then sets STOPPED and may ask for the next audio.
					player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							playerState = AudioPlayer.State.ERROR;
							sendUpdate();
							return false;
						}
					});

					// While prepare() blocked, stopPlaying or another playAudio may have replaced
					// mp; this player is started only if it is still the current one, otherwise it
					// is released here.
					player.prepare();
					synchronized (AudioPlayer.class) {
						if (mp != player) {
							player.release();
							return;
						}
						player.start();
					}

				} catch (Exception e) {
					// Any failure, such as an unreadable source, sets ERROR; the toast is posted
					// to the UI thread because this code runs on the worker.
					e.printStackTrace();
					playerState = AudioPlayer.State.ERROR;

					if(activity != null)
					{
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity,R.string.error_loading_audio,Toast.LENGTH_SHORT).show();
							}
						});

					}

					AudioPlayer.sendUpdate();
				}
			}

		}.start();

	}

	/**
	 * Holds the same class lock as the playAudio worker, so installing and clearing mp cannot
	 * interleave.
	 */
	public static synchronized void stopPlaying() {
		// Does nothing when already stopped with no player left, so repeated calls are harmless.
		if (AudioPlayer.getState() != State.STOPPED || mp != null) {
			Utils.log("stopPlaying()");

			// A player still preparing is released by its worker thread.
			final boolean preparing = playerState == State.PREPARING;
			isPausedByUser = false;
			playerState = State.STOPPED;

			if (mp != null) {
				abandonAudioFocus();
				try {
					// A player still in prepare() is not stopped here; clearing mp makes its
					// worker find mp != player afterward and release it itself.
					if (!preparing) {
						if (mp.isPlaying())
							mp.stop();
						mp.reset();
						mp.release();
					}
					mp = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			AudioPlayer.sendUpdate();
		}
	}

	/**
	 * Marks the pause as the user's, unlike focus-loss pauses, which call pausePlaying directly
	 * and can later be resumed by a focus gain.
	 */
	static void pauseReading() {
		isPausedByUser = true;
		AudioPlayer.pausePlaying();
	}

	private static void pausePlaying() {
		Utils.log("pausePlaying()");

		try {
			// Does nothing unless audio is actually playing, so the state stays unchanged
			// otherwise.
			if (mp != null && mp.isPlaying()) {
				mp.pause();
				playerState = State.PAUSED;
				AudioPlayer.sendUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on a thread because of the 800 ms sleep; the state becomes PLAYING and is published
	 * before mp.start() is called.
	 */
	static void resumePlaying() {

		new Thread() {

			@Override
			public void run() {
				try {

					// With no player left, the state falls back to STOPPED and the sendUpdate
					// below publishes it.
					if (mp == null) {
						Utils.log("resumePlaying()::mp is null");
						playerState = AudioPlayer.State.STOPPED;
						isPausedByUser = false;
					} else if (playerState == AudioPlayer.State.PAUSED) {
						AudioPlayer.getAudioFocus();
						playerState = AudioPlayer.State.PLAYING;
						AudioPlayer.sendUpdate();
						sleep(800);
						mp.start();
						isPausedByUser = false;
						Utils.log("resumePlaying()");
					}
					AudioPlayer.sendUpdate();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * The focus listener is created lazily and reused until abandonAudioFocus clears it. A
	 * transient loss pauses without setting the user flag, so a later gain resumes; a permanent
	 * loss pauses and gives focus up. The request result is returned, but the callers shown ignore
	 * it.
	 */
	private static int getAudioFocus() {

		if (afChangeListener == null) {

			afChangeListener = new OnAudioFocusChangeListener() {

				public void onAudioFocusChange(int focusChange) {

					if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
						Utils.log("getAudioFocus()", "loss transient");
						AudioPlayer.pausePlaying();
					} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
						Utils.log("getAudioFocus()", "gain");

						if (!isPausedByUser)
							AudioPlayer.resumePlaying();

					} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
						AudioPlayer.pausePlaying();
						abandonAudioFocus();
						Utils.log("getAudioFocus()", "lost");
					}
				}
			};

		}

		AudioManager audioManager = (AudioManager) MFApp.getMFAppContext().getSystemService(Context.AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		Utils.log("requestAudioFocus() result: " + result);

		return result;
	}

	private static void abandonAudioFocus() {
		if (afChangeListener != null) {
			AudioManager audioManager = (AudioManager) MFApp.getMFAppContext().getSystemService(Context.AUDIO_SERVICE);
			audioManager.abandonAudioFocus(afChangeListener);
			afChangeListener = null;
		}
	}

    /**
     * Used only as a Runnable passed to new threads; it polls the player, and sleeps one second
     * after each update made while audio is playing.
     */
    private static final Thread updateSeekBar = new Thread("updateSeekBar") {
        @Override
        public void run() {
            try {
                // Read once when polling starts, in whole seconds.
                final int duration = mp.getDuration() / 1000;
                int currentPosition = 0;

                while (!interrupted()) {
                        if (mp.isPlaying()) {
                            currentPosition = mp.getCurrentPosition() / 1000;
                            progressBar.setProgress(currentPosition);

                            final int position = currentPosition;

                            progressBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    int hours=0;
									int mins=0;
                                    int seconds=0;
									String sElapsedTime="00:00";

                                    // Example: 3725 s gives hours 1, mins 125 / 60 = 2 and seconds
                                    // 5, formatted as "01:02:05"; 125 s gives "02:05".
                                    if(position >= 3600)
                                        hours = position / 3600;

									if(hours > 0)
										mins = (position % 3600) / 60;
									else
										mins = position / 60;

									seconds = position % 60;
									Formatter formatter = new Formatter();

									if(hours > 0)
										formatter.format("%02d:%02d:%02d", hours, mins, seconds);
									else
										formatter.format("%02d:%02d", mins, seconds);

									sElapsedTime =  formatter.toString();

                                    if(sElapsedTime.length() == 8 && sElapsedTime.startsWith("00:"))
                                        sElapsedTime = sElapsedTime.substring(3);

                                    tvElapsedTime.setText(sElapsedTime);
                                }
                            });

                            Thread.sleep(1000);
                        }

                    // Polling ends once the position reaches the known duration; with an unknown
                    // duration of 0 it continues until the thread is interrupted.
                    if (duration > 0 && currentPosition >= duration)
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

	/**
	 * Hides the player when the content list is empty. Otherwise it binds each view, wires its
	 * handlers and re-applies the current selection so that the views match the static state.
	 */
	public static void initPodcastPlayer(final Activity activity) {
		AudioPlayer.activity = activity;

		View podcastPlayerView = activity.findViewById(R.id.podcastPlayer);

		if (SectionFront.mContentList.size() != 0) {
			podcastPlayerView.setVisibility(View.VISIBLE);

			btnPlayPause = (ImageView) podcastPlayerView.findViewById(R.id.playPause);
			btnPlayPause.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Play and pause respond only when the selected item passes the subscription
					// check.
					if (AudioSectionAdapter.isSubscribed(selectedAudioIndex,activity)) {
						AudioPlayer.onClickPlayPause();
						AudioPlayer.updateButtonState();
					}
				}
			});


			btnRewind = (ImageView) podcastPlayerView.findViewById(R.id.rewind);
			btnRewind.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AudioPlayer.rewindAudio(activity);
				}
			});


			btnForward = (ImageView) podcastPlayerView.findViewById(R.id.forward);
			btnForward.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AudioPlayer.forwardAudio(activity);
				}
			});


			View tvManage = podcastPlayerView.findViewById(R.id.manage_downloads);
			tvManage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AudioPlayer.updateButtonState();
					Intent intentAudios = new Intent(activity, AudioDownloads.class);
					// Opens the downloads screen with request code 501.
					activity.startActivityForResult(intentAudios, 501);
				}
			});

			progressBar = (SeekBar) podcastPlayerView.findViewById(R.id.playProgress);
			progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					try
					{
						// fromUser filters out the progress updates made by the polling thread;
						// the bar is in seconds, so progress is multiplied by 1000 for seekTo.
						if (mp != null && fromUser) {

							if (AudioPlayer.isAvailableOffline() || NetworkHelper.isNetworkConnected(activity, true))
								mp.seekTo(progress * 1000);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			tvElapsedTime = (TextView) podcastPlayerView.findViewById(R.id.txtElapsedTime);

			loading = (ProgressBar) podcastPlayerView.findViewById(R.id.loading);
			loading.setVisibility(View.GONE);

			tvTitle = (TextView) podcastPlayerView.findViewById(R.id.title);
			tvDuration = (TextView) podcastPlayerView.findViewById(R.id.txtDuration);

			audioPlayerListener = (AudioPlayerListener) activity;

			// Guards against an index left from a different, shorter content list.
			if(selectedAudioIndex >= 0 && selectedAudioIndex < SectionFront.mContentList.size())
				setSelectedStory(AudioPlayer.selectedAudioIndex, AudioPlayer.selectedAudioSegmentIndex, adapterCallBackListener);

		} else
			podcastPlayerView.setVisibility(View.GONE);
	}

	/**
	 * Requires initPodcastPlayer to have stored the activity first.
	 */
	public static void setVisibility(int visibility){
		activity.findViewById(R.id.podcastPlayer).setVisibility(visibility);
	}

	/**
	 * Reselecting the current item keeps its segment, while another item starts at segment 0.
	 * Example: playing item 3 segment 2, selecting 3 keeps 2 and selecting 4 gives 0.
	 */
	public static void setSelectedStory(int selectedAudioIndex) {

		if(MFApp.getMFAppContext().getResources().getBoolean(R.bool.useSegmentsUIForPodCasts))
			setSelectedStory(selectedAudioIndex, selectedAudioIndex == AudioPlayer.selectedAudioIndex ? AudioPlayer.selectedAudioSegmentIndex : 0, adapterCallBackListener);
		else
			setSelectedAudio(selectedAudioIndex);
	}

	/**
	 * Whole-item mode: the title is replaced only when non-empty, and the URL becomes a local file
	 * URI when the item has been downloaded.
	 */
	private static void setSelectedAudio(int selectedAudioIndex) {

		AudioPlayer.selectedAudioIndex = selectedAudioIndex;

		ContentTable.ContentItem contentItem = SectionFront.mContentList.get(selectedAudioIndex);

		String title = contentItem.getTitle();

		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
			audioTitle = title;
		}

		tvElapsedTime.setText("00:00");

		AudioSectionAdapter.setDuration(contentItem.getMediaList(), tvDuration);

		final String sFileName = AudioSectionAdapter.generateFileName(title, contentItem.getUri());

		// Building the path from the files directory is what later makes isAvailableOffline return
		// true for this URL.
		if (AudioSectionAdapter.isFileDownloaded(MFApp.getMFAppContext(), sFileName))
			audioUrl = new File(MFApp.getMFAppContext().getFilesDir().getAbsolutePath() + File.separator, sFileName).toURI().toString();
		else
			audioUrl = contentItem.getUri();

		// The maximum stays 0 until onPrepared sets the real duration.
		progressBar.setProgress(0);
		progressBar.setMax(0);

		AudioPlayer.updateButtonState();

	}

	/**
	 * Stores the callback and indexes before resolving anything, so they stay set even if the JSON
	 * work below fails; any exception is printed and swallowed.
	 */
	public static void setSelectedStory(int selectedAudioIndex, int selectedAudioSegmentIndex, AdapterCallBackListener adapterCallBackListener) {

		try {

			AudioPlayer.adapterCallBackListener = adapterCallBackListener;
			AudioPlayer.selectedAudioIndex = selectedAudioIndex;
			AudioPlayer.selectedAudioSegmentIndex = selectedAudioSegmentIndex;

			if(MFApp.getMFAppContext().getResources().getBoolean(R.bool.useSegmentsUIForPodCasts)) {

				ContentTable.ContentItem contentItem = SectionFront.mContentList.get(selectedAudioIndex);

				JSONArray mediaList = (new org.json.JSONArray(contentItem.getMediaList()));

				// Only element 0 is checked, so a segment index past the end throws inside
				// getJSONObject and lands in the catch below.
				if (mediaList.length() > 0 && !mediaList.isNull(0)) {

					JSONObject media = (org.json.JSONObject) mediaList.getJSONObject(selectedAudioSegmentIndex);

					if (media != null) {

						String title = media.optString("caption");

						if (!TextUtils.isEmpty(title)) {
							tvTitle.setText(title);
							audioTitle = title;
						} else {
							tvTitle.setText(contentItem.getTitle());
							audioTitle = contentItem.getTitle();
						}

						// The download file name comes from the caption, even when the caption is
						// empty and the item title is displayed instead.
						final String sFileName = AudioSectionAdapter.generateFileName(title, contentItem.getUri());

						if (AudioSectionAdapter.isFileDownloaded(MFApp.getMFAppContext(), sFileName))
							audioUrl = new File(MFApp.getMFAppContext().getFilesDir().getAbsolutePath() + File.separator, sFileName).toURI().toString();
						else
							audioUrl = media.optString("media");

						tvElapsedTime.setText("00:00");

						String duration = media.optString("duration");

						if (!TextUtils.isEmpty(duration))
							tvDuration.setText(duration);

						progressBar.setProgress(0);
						progressBar.setMax(0);

						AudioSectionAdapter.setDuration(contentItem.getMediaList(), tvDuration);
						AudioPlayer.updateButtonState();
					}
				}
			}
			else
				setSelectedAudio(AudioPlayer.selectedAudioIndex);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A tap during PREPARING is ignored so that a second preparation is not started; ERROR retries
	 * from the beginning.
	 */
	private static void onClickPlayPause() {
		switch (AudioPlayer.getState()) {
			case PREPARING:
				return;
			case STOPPED:
				AudioPlayer.playAudio();
				break;
			case PAUSED:
				AudioPlayer.resumePlaying();
				break;
			case PLAYING:
				AudioPlayer.pauseReading();
				break;
			case ERROR:
				AudioPlayer.playAudio();
				break;
		}
	}

	/**
	 * STOPPED falls through to PAUSED, so after clearing the elapsed time and progress it also
	 * shows the play icon.
	 */
	public static void updateButtonState() {

		btnPlayPause.setBackgroundResource(R.drawable.bg_visible_selection);

		switch (AudioPlayer.getState()) {
			case PREPARING:
				btnPlayPause.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				break;
			case STOPPED:
				tvElapsedTime.setText("00:00");
				progressBar.setProgress(0);
			case PAUSED:
				btnPlayPause.setVisibility(View.VISIBLE);
				btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
				break;
			case PLAYING:
				loading.setVisibility(View.GONE);
				btnPlayPause.setVisibility(View.VISIBLE);
				btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
				// PLAYING implies mp is set, so its duration can be read here.
				final int duration = (mp.getDuration() / 1000);
				progressBar.setMax(duration);
				break;
			case ERROR:
				loading.setVisibility(View.GONE);
				btnPlayPause.setVisibility(View.VISIBLE);
				btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
				break;
		}
	}

	/**
	 * Seeks 10 seconds back, only when the file is local or the network is connected.
	 */
	public static void rewindAudio(Activity activity) {

		if (mp != null) {

			if (AudioPlayer.isAvailableOffline())
				mp.seekTo(mp.getCurrentPosition() - 10 * 1000);
			else if (NetworkHelper.isNetworkConnected(activity, true))
				mp.seekTo(mp.getCurrentPosition() - 10 * 1000);
		}
	}

	/**
	 * Seeks 10 seconds forward under the same offline-or-connected condition as rewindAudio.
	 */
	public static void forwardAudio(Activity activity) {

		if (mp != null) {

			if (AudioPlayer.isAvailableOffline())
				mp.seekTo(mp.getCurrentPosition() + 10 * 1000);
			else if (NetworkHelper.isNetworkConnected(activity, true))
				mp.seekTo(mp.getCurrentPosition() + 10 * 1000);
		}
	}

	/**
	 * A URL counts as local when it contains the app files directory path, which is how
	 * setSelectedAudio and setSelectedStory build downloaded file URIs.
	 */
	public static boolean isAvailableOffline() {

		if (!TextUtils.isEmpty(AudioPlayer.audioUrl) && AudioPlayer.audioUrl.contains(MFApp.getMFAppContext().getFilesDir().getPath()))
			return true;
		else
			return false;
	}

}
