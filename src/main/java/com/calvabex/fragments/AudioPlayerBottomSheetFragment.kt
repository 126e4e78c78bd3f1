/*
 * Hosts an audio player inside a bottom sheet: a collapsed mini player and a full player shown
 * when the sheet is expanded. A MediaBrowserHelper subclass connects to AudioService, and its
 * MediaBrowserListener callbacks push playback state and metadata into both players. The
 * AudioPlayerViewModel and SubscriptionManager singletons reach the fragment through update().
 * Buttons send commands back through the helper's transport controls, often after checking
 * offline, download and subscription state. The helper is created and started in onAttach, and
 * views are bound in onCreateView in the order mini player, full player, then setupUI. Dragging to
 * the full player is allowed only after the first STATE_PLAYING.
 */
package com.calvabex.fragments

import android.content.Context
import android.content.res.ColorStateList
import android.database.ContentObserver
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.calvabex.activity.SectionFrontActivity
import com.calvabex.ads.AdUtils
import com.calvabex.analytics.FBAnalytics
import com.calvabex.audio.AudioAdsPlayerManager
import com.calvabex.audio.AudioPlayerViewModel
import com.calvabex.audio.AudioService
import com.calvabex.audio.MediaBrowserHelper
import com.calvabex.audiodownloads.AudioDownloadsModel
import com.calvabex.database.ContentTable
import com.calvabex.loginmanager.SubscriptionManager
import com.calvabex.mflib_common.R
import com.calvabex.presenter.AdReceivedListener
import com.calvabex.stations.StationsModel
import com.calvabex.ui.MediaSeekBar
import com.calvabex.ui.UIUtils
import com.calvabex.utils.AppConfig
import com.calvabex.utils.MFApp
import com.calvabex.utils.SectionHandler
import com.calvabex.utils.UserPrefs
import com.calvabex.utils.Utils

import java.util.Locale
import java.util.Observable
import java.util.Observer

class AudioPlayerBottomSheetFragment : Fragment(), Observer, MFApp.NetworkStatusListener,
    PlaybackSpeedControllerFragment.OnPlaybackSpeedChangeListener {
    /**
     * Assigned in onCreateView or through setRootView. Most view lookups dereference it with !!,
     * so they assume the view has been inflated.
     */
    private var rootView: View? = null

    // Full Player UI
    private var ivSectionImage: ImageView? = null
    private var tvPodcastName: TextView? = null
    private var tvEpisodeName: TextView? = null
    private var tvSectionName: TextView? = null
    private var tvElapsedTime: TextView? = null
    private var tvDuration: TextView? = null
    private var tvLiveLabel: TextView? = null
    private var btnPlayPause: ImageSwitcher? = null
    private var progressBar: MediaSeekBar? = null
    private var loading: ProgressBar? = null
    private var btnPrevTrack: ImageView? = null
    private var btnNextTrack: ImageView? = null
    private var btnRewind10s: ImageView? = null
    private var btnForward10s: ImageView? = null
    private var tvPlaybackSpeed: TextView? = null
    private var bottomSheet3MiniPlayer: View? = null

    // Mini Player UI
    private var miniAudioPlayerView: View? = null
    private var ivSectionIconMiniPlayer: AppCompatImageView? = null
    private var tvPodcastNameMiniPlayer: AppCompatTextView? = null
    private var tvSegmentNameMiniPlayer: AppCompatTextView? = null
    private var tvSectionNameMiniPlayer: AppCompatTextView? = null
    private var tvAdLabelMiniPlayer: AppCompatTextView? = null
    private var btnCloseAdMiniPlayer: AppCompatImageView? = null
    private var btnPlayPauseMiniPlayer: ImageSwitcher? = null
    private var loadingMiniPlayer: ProgressBar? = null
    private var bottomLayout: ConstraintLayout? = null
    private var ivMinimize: AppCompatImageView? = null

    // Controllers
    private var miniAudioPlayerSheetBehavior: BottomSheetBehavior<View>? = null
    private var mMediaBrowserHelper: MediaBrowserHelper? = null
    /**
     * Last playing state applied to the mini player icon. The delayed runnable in
     * onPlaybackStateChanged compares against it, so the icon changes only when the state flips.
     * onPlaybackSpeedChanged also reads it.
     */
    private var mIsPlaying = false
    /**
     * Set in MediaBrowserConnection.onConnected. enablePlayerControls reads its queue and
     * onPlaybackStateChanged reads its playback state extras; both skip that work while it is
     * null.
     */
    private var mMediaController: MediaControllerCompat? = null

    /**
     * Registered once in onViewCreated on the application context's content resolver and
     * unregistered in onDestroy.
     */
    private var mSettingsContentObserver: SettingsContentObserver? = null
    private var volumeLevelBar: SeekBar? = null
    private var btnMenu: ImageView? = null
    /**
     * Starts true and is changed only by the network callbacks. It gates the skip and rewind
     * buttons and the progress bar's enabled state.
     */
    private var isOnline = true
    /**
     * Holds the most recent offline snackbar so showErrSnackBar(null) can dismiss it when the
     * network returns.
     */
    private var snackbar: Snackbar? = null
    /**
     * False until a STATE_PLAYING arrives. It then makes the sheet draggable and lets a tap on the
     * mini player expand it. Nothing shown here sets it back to false.
     */
    private var expandedFeatureFlag = false

    //Back handling to collapse the expanded player
    private var onBackPressedCallback: OnBackPressedCallback? = null
    /**
     * Updated only when the sheet settles at EXPANDED or COLLAPSED, so during dragging or settling
     * it still holds the last settled value. isExpanded relies on that.
     */
    private var bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED



    // Connects to the audio service and wires the controller to the player UI
    inner class MediaBrowserConnection(context: Context) :
        MediaBrowserHelper(context, AudioService::class.java){
        /**
         * Runs on each connection. It registers a new MediaBrowserListener with the helper and
         * gives the controller to the seek bar, which uses it together with the elapsed and
         * duration text views.
         */
        override fun onConnected(mediaController: MediaControllerCompat) {
            if (mMediaBrowserHelper != null)
                mMediaBrowserHelper?.registerCallback(MediaBrowserListener())
            mMediaController = mediaController
            progressBar?.setMediaController(mediaController, tvElapsedTime, tvDuration)
        }

        /**
         * mediaController here is the helper's own property, not the fragment's mMediaController
         * field. Each loaded child's description is appended to that controller's queue. A null
         * controller or an empty list adds nothing.
         */
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            super.onChildrenLoaded(parentId, children)
            val mediaController = mediaController

            if (mediaController != null) {
                for (mediaItem in children) mediaController.addQueueItem(mediaItem.description)
            }
        }
    }

    /**
     * Implementation of the MediaController.Callback class from the support library.
     */
    inner class MediaBrowserListener : MediaControllerCompat.Callback() {
        /**
         * Splits the work in two. The full player updates at once. The mini player updates in a
         * runnable posted 100 ms later on rootView. That runnable captures playbackState, so rapid
         * changes are applied in order.
         */
        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat) {
            Log.d("TEST", "MiniAudioPlayerFragment::onPlaybackStateChanged()")
            val isPlaying = playbackState.state == PlaybackStateCompat.STATE_PLAYING
            // The first STATE_PLAYING enables expansion for the rest of this fragment instance,
            // even if playback later stops.
            if (isPlaying) {
                expandedFeatureFlag = true
                miniAudioPlayerSheetBehavior?.isDraggable = true
            }
            rootView?.postDelayed({
                // The mini player icon is swapped only on a real transition between playing and
                // not playing. When the current media is an ad, both play and pause icons are
                // tinted white; otherwise they use the app color scheme.
                if (isPlaying != mIsPlaying) {
                    mIsPlaying = isPlaying
                    btnPlayPauseMiniPlayer?.setImageResource(if (mIsPlaying) R.drawable.ic_pause_white_24dp else R.drawable.ic_play_arrow)
                    if (AudioPlayerViewModel.getInstance().isCurrentMediaAdvt) {
                        val imageSwitchPlayIcon1: ImageView =
                            btnPlayPauseMiniPlayer?.findViewById(R.id.playMiniPlayer)!!
                        imageSwitchPlayIcon1.setColorFilter(Color.WHITE)
                        val imageSwitchPauseIcon1: ImageView =
                            btnPlayPauseMiniPlayer?.findViewById(R.id.pauseMiniPlayer)!!
                        imageSwitchPauseIcon1.setColorFilter(Color.WHITE)
                    } else {
                        val imageSwitchPlayIcon: ImageView =
                            btnPlayPauseMiniPlayer?.findViewById(R.id.playMiniPlayer)!!
                        imageSwitchPlayIcon.setColorFilter(AppConfig.getAppColorScheme())
                        val imageSwitchPauseIcon: ImageView =
                            btnPlayPauseMiniPlayer?.findViewById(R.id.pauseMiniPlayer)!!
                        imageSwitchPauseIcon.setColorFilter(AppConfig.getAppColorScheme())
                    }
                }
                // This looks up the error icon inside the mini player layout, which is separate
                // from the full player's R.id.ivError below. It is shown only in STATE_ERROR.
                val ivError = rootView!!.findViewById<View>(R.id.miniAudioPlayerLayout)
                    .findViewById<View>(R.id.ivErrorMiniPlayer)
                ivError.visibility = if (playbackState.state == PlaybackStateCompat.STATE_ERROR) View.VISIBLE else View.GONE
                // The mini player swaps its button for a spinner only while buffering or
                // connecting. Every other listed state shows the button, and unlisted states leave
                // visibility unchanged.
                when (playbackState.state) {
                    PlaybackStateCompat.STATE_NONE,
                    PlaybackStateCompat.STATE_STOPPED,
                    PlaybackStateCompat.STATE_PAUSED,
                    PlaybackStateCompat.STATE_PLAYING,
                    PlaybackStateCompat.STATE_ERROR -> {
                        btnPlayPauseMiniPlayer?.visibility = View.VISIBLE
                        loadingMiniPlayer?.visibility = View.GONE
                    }

                    PlaybackStateCompat.STATE_BUFFERING,
                    PlaybackStateCompat.STATE_CONNECTING -> {
                        btnPlayPauseMiniPlayer?.visibility = View.GONE
                        loadingMiniPlayer?.visibility = View.VISIBLE
                    }

                    else -> {}
                }
            }, 100)
            btnPlayPause?.setImageResource(if (isPlaying) R.drawable.ic_pause_circle_outline else R.drawable.ic_play_circle_outline)
            // The full player hides its error icon with INVISIBLE, which keeps its layout space,
            // while the mini player uses GONE.
            rootView!!.findViewById<View>(R.id.ivError).visibility = if (playbackState.state == PlaybackStateCompat.STATE_ERROR) View.VISIBLE else View.INVISIBLE
            when (playbackState.state) {
                PlaybackStateCompat.STATE_PLAYING -> {
                    btnPlayPause?.visibility = View.VISIBLE
                    loading?.visibility = View.GONE
                    // The duration is refreshed only while the seek bar is visible. It is read
                    // from the controller's current playback state extras under the
                    // METADATA_KEY_DURATION key and truncated to Int. A missing key gives 0 from
                    // Bundle.getLong, so max becomes 0. A value of 180000 sets max to 180000 and
                    // passes the same number to Utils.setTextViewTime.
                    if (mMediaController != null && progressBar != null && progressBar?.visibility == View.VISIBLE) {
                        val bundle = mMediaController?.playbackState?.extras
                        if (bundle != null) {
                            val duration = bundle.getLong(MediaMetadataCompat.METADATA_KEY_DURATION).toInt()
                            progressBar?.setMax(duration)
                            Utils.setTextViewTime(tvDuration, duration)
                        }
                    }
                }

                PlaybackStateCompat.STATE_NONE,
                PlaybackStateCompat.STATE_PAUSED,
                PlaybackStateCompat.STATE_STOPPED -> {
                    btnPlayPause?.visibility = View.VISIBLE
                    loading?.visibility = View.GONE
                }

                PlaybackStateCompat.STATE_BUFFERING,
                PlaybackStateCompat.STATE_CONNECTING -> {
                    btnPlayPause?.visibility = View.INVISIBLE
                    loading?.visibility = View.VISIBLE
                }

                PlaybackStateCompat.STATE_ERROR -> {
                    btnPlayPause?.visibility = View.VISIBLE
                    loading?.visibility = View.GONE
                    // The offline snackbar appears only for an error that happens while the device
                    // reports no network. An error while online only shows the error icon.
                    if (!MFApp.isOnline()) {
                        snackbar = UIUtils.showSnackbarWithDismissAction(
                            rootView!!,
                            getString(R.string.errOffline)
                        )
                    }
                }

                else -> {}
            }
        }

        /**
         * Updates the mini player through updatePlayerUI, then fills the full player's texts, live
         * controls and artwork from the same metadata.
         */
        override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat) {
            Log.d("TEST", "MiniAudioPlayerFragment::MediaBrowserListener::onMetadataChanged()")
            updatePlayerUI(mediaMetadata)
            Log.d("TEST", "MediaBrowserListener::onMetadataChanged()")
            val podcastName = mediaMetadata.description.title
            // The title is overwritten only when it is non-empty, so an empty title leaves the
            // previous name in place. Subtitle and album, by contrast, hide their views when
            // empty.
            if (!TextUtils.isEmpty(podcastName)) tvPodcastName?.text = podcastName
            val episodeName = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)
            if (!TextUtils.isEmpty(episodeName)) {
                tvEpisodeName?.visibility = View.VISIBLE
                tvEpisodeName?.isSelected = true
                tvEpisodeName?.text = episodeName
            } else {
                tvEpisodeName?.visibility = View.GONE
            }
            val sectionName = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
            if (!TextUtils.isEmpty(sectionName)) {
                tvSectionName?.visibility = View.VISIBLE
                tvSectionName?.text = sectionName
            } else {
                tvSectionName?.visibility = View.GONE
            }
            // Reads the custom IS_LIVE key. Controls are enabled only when the value is present
            // and is not "true". For example, "false" enables them, while "true" or a missing key
            // disables them and shows the live label.
            val isLive = mediaMetadata.getString("IS_LIVE")
            enablePlayerControls(!TextUtils.isEmpty(isLive) && isLive != "true")
            // If the metadata has no artwork URI, the current section's icon URL is used instead,
            // or an empty string when no section is found. Glide shows the splash image as
            // placeholder and on error.
            var iconUrl = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
            if (TextUtils.isEmpty(iconUrl)) {
                val section = SectionHandler.getSection(
                    AudioPlayerViewModel.getInstance()
                        .currentMediaSectionId
                )
                iconUrl = section?.mIconUrl ?: ""
            }
            // Any exception from building the Glide request is printed and the previous artwork
            // stays.
            try {
                Glide.with(MFApp.getContext())
                    .load(iconUrl)
                    .error(ContextCompat.getDrawable(ivSectionImage!!.context, R.drawable.splash_screen_image))
                    .fitCenter()
                    .placeholder(ContextCompat.getDrawable(ivSectionImage!!.context, R.drawable.splash_screen_image))
                    .into(ivSectionImage!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Queue changes only reach the superclass. The previous and next buttons are recomputed in
         * enablePlayerControls, which runs only on metadata changes.
         */
        override fun onQueueChanged(queue: List<MediaSessionCompat.QueueItem>) {
            super.onQueueChanged(queue)
        }
    }

    /**
     * Watches system settings so the volume bar follows volume changes made outside the player.
     */
    inner class SettingsContentObserver constructor(handler: Handler) : ContentObserver(handler) {
        /**
         * The observer is registered on all of Settings.System with descendants, so it fires for
         * any system setting change. Each time, it re-reads the STREAM_MUSIC volume. Setting
         * progress here fires the bar's listener, which writes the same value back to the stream.
         */
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            if (volumeLevelBar == null) return
            val audioManager = if (rootView != null && rootView!!.context != null)
                rootView!!.context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager else null
            if (audioManager != null) volumeLevelBar?.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        }
    }

    /**
     * Returns the inflated layout, or null before onCreateView.
     */
    fun getRootView(): View? {
        return rootView
    }

    /**
     * Replaces the view that every lookup, post and snackbar in this fragment uses.
     */
    fun setRootView(rootView: View?) {
        this.rootView = rootView
    }

    /**
     * True only when the last settled sheet state was EXPANDED.
     */
    val isExpanded: Boolean
        get() = bottomSheetState == BottomSheetBehavior.STATE_EXPANDED

    /**
     * Sets the state even when the sheet is not draggable. The sheet callback then loads the
     * banner on phones and registers the back callback.
     */
    fun expand() {
        miniAudioPlayerSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * On phones, the banner is removed before collapsing. Used by the back callback, the minimize
     * button and the Go To Section menu item.
     */
    fun collapse(){
        if(MFApp.isPhone()) removeBannerAd()
        miniAudioPlayerSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Starts playback of mediaId through the transport controls. With noPreroll, a one-entry
     * Bundle carrying the "NoPreroll" flag is passed; otherwise the extras are null. The video
     * strip is marked paused by the user even if the play call threw. Without a helper, only a log
     * line is written.
     */
    fun playAudio(mediaId: String, noPreroll: Boolean) {
        if (mMediaBrowserHelper != null) {
            var extra: Bundle? = null
            if (noPreroll) {
                extra = Bundle(1)
                extra.putBoolean("NoPreroll", true)
            }
            try {
                mMediaBrowserHelper?.getTransportControls()?.playFromMediaId(mediaId, extra)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            //If there is a video playing, pause it
            if (activity is SectionFrontActivity) {
                val videoPlayer = (activity as SectionFrontActivity?)?.videoPlayerStripFragment
                videoPlayer?.setPausedByUser(true)
            }
        } else {
            Log.d("TEST", "MiniAudioPlayerFragment::playAudio()-mMediaBrowserHelper is NULL")
        }
    }

    /**
     * Playing media is paused. Otherwise the video strip is marked paused by the user and playback
     * resumes when the media is an ad, when it is downloaded, or when online with a validated
     * subscription. Online without validation, this fragment observes SubscriptionManager and asks
     * it to validate; update() then starts playback on success. Offline with nothing downloaded,
     * nothing happens. For example, a downloaded episode plays with no network.
     */
    fun togglePlayPause() {
        if (mMediaBrowserHelper != null) {
            if (AudioPlayerViewModel.getInstance().isPlaying) {
                mMediaBrowserHelper?.getTransportControls()?.pause()
            } else {
                if (activity is SectionFrontActivity) {
                    val videoPlayer = (activity as SectionFrontActivity?)?.videoPlayerStripFragment
                    videoPlayer?.setPausedByUser(true)
                }
                if (AudioPlayerViewModel.getInstance().isCurrentMediaAdvt) {
                    mMediaBrowserHelper?.getTransportControls()?.play()
                } else {
                    val audioUrl = AudioPlayerViewModel.getInstance().nowPlayingAudioUrl
                    if (AudioDownloadsModel.getInstance().isDownloaded(audioUrl) || (MFApp.isOnline() && AudioPlayerViewModel.getInstance().isSubscriptionValidated)) {
                        mMediaBrowserHelper?.getTransportControls()?.play()
                    } else if (MFApp.isOnline()) {
                        //This is streaming for first time, check for subscription
                        val sectionId = AudioPlayerViewModel.getInstance().currentMediaSectionId
                        val section = SectionHandler.getSection(sectionId)
                        // Removing and re-adding keeps exactly one registration, so update()
                        // receives the validation result.
                        SubscriptionManager.getInstance().deleteObserver(this)
                        SubscriptionManager.getInstance().addObserver(this)
                        // A section whose mSectionType equals 14 is validated as the section
                        // itself. Any other case validates the story content found by audio URL
                        // and section id.
                        if (section != null && section.mSectionType == 14) {
                            SubscriptionManager.getInstance().validateSubscription(activity, section)
                        } else {
                            val item = ContentTable.getInstance()
                                .findStoryContentByUrl(audioUrl, sectionId)
                            SubscriptionManager.getInstance().validateSubscription(activity, item)
                        }
                    }
                }
            }
        }
    }



    // Registers a back-press callback that collapses the player
    private fun addOnBackPressedCallback() {

        // Does nothing when the fragment is not attached. Any earlier callback is removed first so
        // only one is registered. The callback is tied to this fragment's lifecycle, so the
        // dispatcher drops it when the fragment is destroyed.
        val activity = activity ?: return
        onBackPressedCallback?.remove()

        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                collapse()
            }
        }
        val dispatcher = activity.onBackPressedDispatcher
        dispatcher.addCallback(this, onBackPressedCallback!!)
    }

    /**
     * Inflates the sheet, configures its behavior and slide handling, binds both players, then
     * registers with the two observable singletons.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_audio_player_bottom_sheet, container, false)
        miniAudioPlayerView = rootView!!.findViewById(R.id.miniAudioPlayerLayout)

        ivMinimize = rootView!!.findViewById(R.id.ivMinimize)

        // bottomLayout is bound only on phones. loadBannerAd and removeBannerAd are called only on
        // phones from the sheet callback and collapse().
        if(MFApp.isPhone()) bottomLayout = rootView!!.findViewById(R.id.bottomLayout)

        bottomSheet3MiniPlayer = rootView!!.findViewById(R.id.bottomSheet3)
        // The behavior starts collapsed and saves all of its state. It is draggable only if
        // playback has already reached STATE_PLAYING in this fragment instance.
        miniAudioPlayerSheetBehavior =  BottomSheetBehavior.from(bottomSheet3MiniPlayer as View)
        miniAudioPlayerSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        miniAudioPlayerSheetBehavior?.saveFlags = BottomSheetBehavior.SAVE_ALL
        miniAudioPlayerSheetBehavior?.isDraggable = expandedFeatureFlag
        miniAudioPlayerSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // Only the two settled states are handled. On collapse, the cast requires the host to
            // be a SectionFrontActivity, and the back callback is disabled and removed so back
            // presses reach the activity again.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {

                        // Bottom sheet is expanded
                        if(MFApp.isPhone()) loadBannerAd()
                        bottomSheetState = newState

                        // Add onBackPressed callback
                        addOnBackPressedCallback()
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        if(MFApp.isPhone()) removeBannerAd()

                        // Bottom sheet is collapsed
                        bottomSheetState = newState
                        (activity as SectionFrontActivity).showHeader(true)
                        if (onBackPressedCallback != null) {
                            onBackPressedCallback?.isEnabled = false
                            onBackPressedCallback?.remove()
                        }
                    }
                }
            }

            // slideOffset runs from 0 when collapsed to 1 when expanded. The mini player fades out
            // and moves up by its height times the offset. For example, at 0.5 with a 64 px mini
            // player, alpha is 0.5 and translationY is -32.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

                if (miniAudioPlayerView != null) {
                    miniAudioPlayerView?.alpha = 1 - slideOffset
                    miniAudioPlayerView?.translationY = -miniAudioPlayerView!!.height * slideOffset
                }
                // Above 0.7 the activity header is hidden and the minimize button appears; below
                // 0.7 this is reversed. At exactly 0.7 neither branch runs.
                if(slideOffset > 0.7){
                    (activity as SectionFrontActivity).hideHeader(true);
                    ivMinimize?.visibility = View.VISIBLE
                }
                // React to dragging events
                else if(slideOffset < 0.7){
                    ivMinimize?.visibility = View.INVISIBLE
                    (activity as SectionFrontActivity).showHeader(true);
                }


            }

        })

        // The order matters: fullAudioPlayer ends with setupUI, which needs btnPlayPause and the
        // skip buttons already bound.
        miniAudiPlayer()
        fullAudioPlayer()

        // Observe audio player view model
        AudioPlayerViewModel.getInstance().addObserver(this)
        SubscriptionManager.getInstance().addObserver(this)
        return rootView
    }

    /**
     * Binds the mini player views and their click handlers, then tints the icons and spinner with
     * the app color scheme.
     */
    private fun miniAudiPlayer(){
        tvAdLabelMiniPlayer = rootView!!.findViewById(R.id.tvAdLabelMiniPlayer)

        btnCloseAdMiniPlayer = rootView!!.findViewById(R.id.ivCloseAdMiniPlayer)

        if (btnCloseAdMiniPlayer != null) {
            // Closing an ad stops playback, then sends the "close-ad" custom action to the
            // service.
            btnCloseAdMiniPlayer!!.setOnClickListener {
                mMediaBrowserHelper!!.getTransportControls().stop()
                if (mMediaBrowserHelper != null) mMediaBrowserHelper?.getTransportControls()
                    ?.sendCustomAction("close-ad", null)
            }
        }
        ivSectionIconMiniPlayer = rootView!!.findViewById(R.id.ivSectionIconMiniPlayer)
        btnPlayPauseMiniPlayer = rootView!!.findViewById(R.id.btnPlayPauseMiniPlayer)

        if (btnPlayPauseMiniPlayer != null) {
            // The video strip is paused before togglePlayPause decides whether to play or pause
            // audio.
            btnPlayPauseMiniPlayer!!.setOnClickListener {
                if (activity is SectionFrontActivity) {
                    val videoPlayer = (activity as SectionFrontActivity?)?.videoPlayerStripFragment
                    videoPlayer?.pauseVideo()
                }
                togglePlayPause()
            }
        }
        tvPodcastNameMiniPlayer = rootView!!.findViewById(R.id.tvPodcastNameMiniPlayer)
        tvSegmentNameMiniPlayer = rootView!!.findViewById(R.id.tvSegmentNameMiniPlayer)
        tvPodcastNameMiniPlayer?.setSelected(true)
        tvSegmentNameMiniPlayer?.setSelected(true)
        tvSectionNameMiniPlayer = rootView!!.findViewById(R.id.tvSectionNameMiniPlayer)
        loadingMiniPlayer = rootView!!.findViewById(R.id.progressMiniPlayer)

        // When the mini player is tapped, show the full player UI
        if (miniAudioPlayerView != null) (miniAudioPlayerView as View).setOnClickListener {
            // Tapping expands the full player only when the current media is not an ad, the
            // subscription is validated, and playback has reached STATE_PLAYING at least once.
            if (!AudioPlayerViewModel.getInstance().isCurrentMediaAdvt && AudioPlayerViewModel.getInstance().isSubscriptionValidated) {
                if(expandedFeatureFlag)
                miniAudioPlayerSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        val errorMiniPlayer = rootView!!.findViewById<ImageView>(R.id.ivErrorMiniPlayer)
        errorMiniPlayer.setColorFilter(AppConfig.getAppColorScheme())
        // The switcher must contain both playMiniPlayer and pauseMiniPlayer children; otherwise
        // these !! lookups throw during onCreateView.
        val imageSwitchPlayIcon1: ImageView = btnPlayPauseMiniPlayer?.findViewById(R.id.playMiniPlayer) !!
        imageSwitchPlayIcon1.setColorFilter(AppConfig.getAppColorScheme())
        val imageSwitchPauseIcon1: ImageView = btnPlayPauseMiniPlayer?.findViewById(R.id.pauseMiniPlayer) !!
        imageSwitchPauseIcon1.setColorFilter(AppConfig.getAppColorScheme())
        loadingMiniPlayer?.indeterminateTintList = ColorStateList.valueOf(AppConfig.getAppColorScheme())
        tvSectionNameMiniPlayer?.setTextColor(resources.getColor(R.color.miniAudioPlayerSectionNameColor, context?.theme))
    }


    /*
        Initialise Full Audio Player
     */
    private fun fullAudioPlayer(){
        ivSectionImage = rootView!!.findViewById(R.id.ivSectionImage)
        tvPodcastName = rootView!!.findViewById(R.id.tvPodcastName)
        tvEpisodeName = rootView!!.findViewById(R.id.tvEpisodeName)
        tvSectionName = rootView!!.findViewById(R.id.tvSectionName)
        tvElapsedTime = rootView!!.findViewById(R.id.tvElapsedTime)
        tvDuration = rootView!!.findViewById(R.id.tvDuration)
        tvLiveLabel = rootView!!.findViewById(R.id.tvLiveLabel)
        loading = rootView!!.findViewById(R.id.loading)
        tvPlaybackSpeed = rootView!!.findViewById(R.id.tvPlaybackSpeed)

        if (tvPlaybackSpeed != null) tvPlaybackSpeed?.setOnClickListener { showPlaybackSpeedControllerDialog() }
        // The label shows the saved speed, defaulting to 1.0f, before any dialog is opened.
        val savedPlaybackSpeed = UserPrefs.getAudioPlaybackSpeed(1.0f)
        tvPlaybackSpeed?.setText(getPlaybackSpeedString(savedPlaybackSpeed))

        btnMenu = rootView!!.findViewById(R.id.ivMenu)

        btnMenu?.setOnClickListener { v ->
            val audioUrl = AudioPlayerViewModel.getInstance().nowPlayingAudioUrl
            val downloaded = AudioDownloadsModel.getInstance().isDownloaded(audioUrl)
            val popup = PopupMenu(v.context, v)
            // "Remove Download" (id 1) appears only for downloaded audio; "Go To Section" (id 2)
            // is always added.
            if (downloaded) popup.menu.add(0, 1, 0, "Remove Download")
            popup.menu.add(0, 2, 1, "Go To Section")
            popup.setOnMenuItemClickListener { menuItem ->
                if (menuItem.itemId == 1) {
                    // An analytics event is logged only when both the download record and its
                    // section are found. The download is deleted in every case.
                    val downloadItem = AudioDownloadsModel.getInstance()
                        .getDownloadInfo(AudioPlayerViewModel.getInstance().nowPlayingAudioUrl)
                    if (downloadItem != null) {
                        val section = SectionHandler.getSection(downloadItem.sectionId)
                        if (section != null) {
                            val fbEvent = FBAnalytics.EventBuilder()
                            fbEvent.setEventName("AudioAction")
                            fbEvent.add(FBAnalytics.Param.CONTENT_URL, downloadItem.audioUrl)
                                .add(FBAnalytics.Param.SECTION_NAME, section.mLabel)
                                .add(FBAnalytics.Param.VIDEO_TITLE, downloadItem.title)
                                .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, downloadItem.audioUrl)
                                .add("method", "Delete Download")
                                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                .add(FBAnalytics.Param.PLATFORM, MFApp.getContext().resources.getString(R.string.platform))
                            FBAnalytics.logEvent(fbEvent.build())
                        }
                    }
                    AudioDownloadsModel.getInstance()
                        .deleteDownloadItem(AudioPlayerViewModel.getInstance().nowPlayingAudioUrl)
                } else if (menuItem.itemId == 2) {
                    // Switches the app's current section to the one playing, then collapses the
                    // sheet if the fragment is still attached.
                    SectionHandler.setCurrentSection(AudioPlayerViewModel.getInstance().currentMediaSectionId)
                    if (activity != null) {
                        collapse()
                    }
                }
                true
            }
            popup.show()
        }


        ivMinimize?.setOnClickListener { collapse()}

        btnPlayPause = rootView!!.findViewById(R.id.btnPlayPause)

        if (btnPlayPause != null) {
            btnPlayPause?.setOnClickListener(View.OnClickListener {
                // Unlike togglePlayPause, this button resumes whenever the audio is downloaded or
                // the device is online. It does not check the subscription or pause the video
                // strip.
                if (mMediaBrowserHelper != null) {
                    if (AudioPlayerViewModel.getInstance().isPlaying)
                        mMediaBrowserHelper?.getTransportControls()?.pause()
                    else {

                        if (AudioPlayerViewModel.getInstance().isCurrentMediaAdvt)
                            mMediaBrowserHelper?.getTransportControls()?.play()
                        else {
                            val audioUrl = AudioPlayerViewModel.getInstance().nowPlayingAudioUrl
                            if (AudioDownloadsModel.getInstance().isDownloaded(audioUrl) || MFApp.isOnline())
                                mMediaBrowserHelper?.getTransportControls()?.play()
                        }
                    }
                }
            })
        }
        btnRewind10s = rootView!!.findViewById(R.id.ivRewind10s)
        if (btnRewind10s != null) {
            btnRewind10s?.setOnClickListener {
                // Skipping is refused with an offline snackbar only when the device is offline and
                // the current media cannot play offline.
                if (!AudioPlayerViewModel.getInstance().canPlayOffline() && !isOnline) //If you are trying to play downloaded audio, it should play even if ofline, but skip need not be handled
                    snackbar = UIUtils.showSnackbarWithDismissAction(
                        rootView!!,
                        getString(R.string.errOffline)
                    ) else mMediaBrowserHelper?.getTransportControls()?.rewind()
            }
        }
        btnForward10s = rootView!!.findViewById(R.id.ivForward10s)
        if (btnForward10s != null) {
            btnForward10s?.setOnClickListener {
                // Same offline rule as rewind. Here the helper is null-checked and the branch
                // taken is logged.
                if (!AudioPlayerViewModel.getInstance().canPlayOffline() && !isOnline) //If you are trying to play downloaded audio, it should play even if ofline, but skip need not be handled
                    snackbar = UIUtils.showSnackbarWithDismissAction(
                        rootView!!,
                        getString(R.string.errOffline)
                    ) else if (mMediaBrowserHelper != null) {
                    Log.d(javaClass.name,"MiniAudioPlayerFragment::playAudio()-mMediaBrowserHelper is NOT NULL`")
                    mMediaBrowserHelper?.getTransportControls()?.fastForward()
                } else Log.d(javaClass.name,"MiniAudioPlayerFragment::playAudio()-mMediaBrowserHelper is NULL")
            }
        }
        btnPrevTrack = rootView!!.findViewById(R.id.ivPreviousTrack)
        if (btnPrevTrack != null) {
            btnPrevTrack?.setOnClickListener {
                if (!AudioPlayerViewModel.getInstance().canPlayOffline() && !isOnline) //If you are trying to play downloaded audio, it should play even if ofline, but skip need not be handled
                    snackbar = UIUtils.showSnackbarWithDismissAction(
                        rootView!!,
                        getString(R.string.errOffline)
                    ) else mMediaBrowserHelper!!.getTransportControls().skipToPrevious()
            }
        }

        btnNextTrack = rootView!!.findViewById(R.id.ivNextTrack)
        if (btnNextTrack != null) {
            btnNextTrack?.setOnClickListener {
                if (!AudioPlayerViewModel.getInstance().canPlayOffline() && !isOnline) //If you are trying to play downloaded audio, it should play even if ofline, but skip need not be handled
                    snackbar = UIUtils.showSnackbarWithDismissAction(
                        rootView!!,
                        getString(R.string.errOffline)
                    ) else mMediaBrowserHelper!!.getTransportControls().skipToNext()
            }
        }
        // Opens the downloads dialog. Exceptions from showing it, such as fragment manager state
        // errors, are printed.
        rootView!!.findViewById<View>(R.id.tvManageDownloads).setOnClickListener {
            try {
                val frag = AudioDownloadsFragment()
                frag.show(
                    parentFragmentManager,
                    AudioDownloadsFragment::class.java.name
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val tvStations = rootView!!.findViewById<TextView>(R.id.tvStations)
        // The stations link appears only when at least one favorite station exists.
        if (StationsModel.getInstance() != null && StationsModel.getInstance().getFavoriteStationsList().size > 0) {
            tvStations.visibility = View.VISIBLE
            tvStations.setOnClickListener {
                try {
                    val frag: DiscoverStationsFragment = DiscoverStationsFragment.newInstance(false)
                    frag.show(
                        parentFragmentManager,
                        DiscoverStationsFragment::class.java.name
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else tvStations.visibility = View.GONE
        // The bar's range is 0 to the device's maximum STREAM_MUSIC volume. Every progress change,
        // including programmatic ones, sets the stream volume with flags 0, so the system volume
        // UI is not shown.
        volumeLevelBar = rootView!!.findViewById(R.id.volumeLevelBar)
        val audioManager = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        volumeLevelBar?.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        volumeLevelBar?.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        volumeLevelBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        setupUI();
    }



    /**
     * Applies two-state color lists in which index 0 is used when the view is disabled and index 1
     * when it is enabled. enablePlayerControls and updateUIControls switch between them by
     * toggling isEnabled.
     */
    private fun setupUI(){
        /**
         * Add UI with base colour scheme
         */
        val appColorScheme: Int = AppConfig.getAppColorScheme()
        val states = arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_enabled))
        val thumbTintListColors = intArrayOf(Color.GRAY, -0x111112)
        progressBar = rootView!!.findViewById(R.id.playProgress)
        // The seek bar's thumb, progress and background share one list, so all three change color
        // together when it is disabled.
        progressBar?.thumbTintList = ColorStateList(states, thumbTintListColors)
        progressBar?.progressTintList = ColorStateList(states, thumbTintListColors)
        progressBar?.progressBackgroundTintList = ColorStateList(states, thumbTintListColors)
        // Progress and max start at 0 until a duration arrives from onPlaybackStateChanged.
        progressBar?.setProgress(0)
        progressBar?.max = 0
        val tintListColors = intArrayOf(-0x999999, appColorScheme)
        val tvManageDownloads = rootView!!.findViewById<TextView>(R.id.tvManageDownloads)
        val tvStations = rootView!!.findViewById<TextView>(R.id.tvStations)
        btnMenu?.setColorFilter(appColorScheme)
        // btnPlayPause must already be bound and contain play and pause children, or these lookups
        // throw.
        val imageSwitchPlayIcon: ImageView = btnPlayPause!!.findViewById(R.id.play) !!
        imageSwitchPlayIcon.imageTintList = ColorStateList(states, tintListColors)
        val imageSwitchPauseIcon: ImageView = btnPlayPause!!.findViewById(R.id.pause) !!
        imageSwitchPauseIcon.imageTintList = ColorStateList(states, tintListColors)
        btnRewind10s?.setImageTintList(ColorStateList(states, tintListColors))
        btnForward10s?.setImageTintList(ColorStateList(states, tintListColors))
        btnPrevTrack?.setImageTintList(ColorStateList(states, tintListColors))
        btnNextTrack?.setImageTintList(ColorStateList(states, tintListColors))
        tvPlaybackSpeed?.setTextColor(ColorStateList(states, tintListColors))
        loading?.indeterminateTintList = ColorStateList.valueOf(appColorScheme)
        tvManageDownloads.setTextColor(appColorScheme)
        TextViewCompat.setCompoundDrawableTintList(tvManageDownloads, ColorStateList.valueOf(appColorScheme))
        tvStations.setTextColor(appColorScheme)
        TextViewCompat.setCompoundDrawableTintList(tvStations, ColorStateList.valueOf(appColorScheme))
    }

    /**
     * Positions the dialog from the speed label's top and the root width minus the headerHeight
     * dimension, and registers this fragment to receive the chosen speed.
     */
    private fun showPlaybackSpeedControllerDialog() {
        val dialog: PlaybackSpeedControllerFragment =
            PlaybackSpeedControllerFragment.newInstance(
                tvPlaybackSpeed!!.top,
                rootView!!.width - resources.getDimensionPixelSize(
                    R.dimen.headerHeight
                )
            )
        dialog.setPlaybackSpeedChangeListener(this)
        dialog.show(
            parentFragmentManager,
            PlaybackSpeedControllerFragment::class.java.name
        )
    }

    /**
     * Creates the helper once per attachment and starts it immediately. onStart also starts it and
     * recreates it if onStop dropped it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (mMediaBrowserHelper == null) {
            mMediaBrowserHelper = getContext()?.let { MediaBrowserConnection(it) }
            mMediaBrowserHelper?.onStart()
        }
    }

    /**
     * Disables the back callback so a detached fragment no longer consumes back presses.
     */
    override fun onDetach() {
        super.onDetach()
        onBackPressedCallback?.isEnabled = false
    }

    /**
     * Registers for network changes on every start. A helper dropped by onStop during a video ad
     * is rebuilt here.
     */
    override fun onStart() {
        super.onStart()
        MFApp.addNetworkStatusListener(this)
        if (mMediaBrowserHelper == null) mMediaBrowserHelper = context?.let { MediaBrowserConnection(it) }
        mMediaBrowserHelper?.onStart()
    }

    /**
     * Releases the observer registrations, the network listener and the settings observer, then
     * stops the helper.
     */
    override fun onDestroy() {
        super.onDestroy()
        AudioPlayerViewModel.getInstance().deleteObserver(this)
        SubscriptionManager.getInstance().deleteObserver(this)
        MFApp.removeNetworkStatusListener(this)
        mSettingsContentObserver?.let { MFApp.getContext().contentResolver.unregisterContentObserver(it) }
        mSettingsContentObserver = null
        mMediaBrowserHelper?.onStop()
    }

    /**
     * The media browser helper is stopped and dropped, and the network listener removed, only when
     * a video ad has started. Otherwise both stay in place across onStop, and onStart reuses them.
     */
    override fun onStop() {
        super.onStop()
        if (AudioAdsPlayerManager.isVideoAdStarted()) {
            progressBar?.disconnectController()
            mMediaBrowserHelper?.onStop()
            mMediaBrowserHelper = null
            MFApp.removeNetworkStatusListener(this)
        }
    }

    /**
     * A SubscriptionManager notification must carry a non-null Boolean, or the !! throws. True
     * marks the subscription validated and starts playback; false does nothing. A view model
     * notification carrying metadata refreshes the mini player with it; any other argument
     * re-reads the view model's current metadata.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (o is SubscriptionManager) {
            val isSubscribed = (arg as Boolean?)!!
            if (isSubscribed) {
                AudioPlayerViewModel.getInstance().setSubscriptionValidated(true)
                mMediaBrowserHelper?.getTransportControls()?.play()
            }
        } else if (o is AudioPlayerViewModel) {
            if (arg is MediaMetadataCompat) {
                Log.d("TEST", "MiniAudioPlayerFragment::update() metadata changed")
                updatePlayerUI(arg)
            } else {
                Log.d("TEST", "MiniAudioPlayerFragment::update() playing state changed")
                updatePlayerUI(AudioPlayerViewModel.getInstance().currentMediaMetadata)
            }
        }
    }

    /**
     * Returns early for null metadata. A call from another thread re-posts itself to the main
     * thread through rootView and is dropped when there is no view.
     */
    private fun updatePlayerUI(mediaMetadata: MediaMetadataCompat?) {
        if (mediaMetadata == null) return
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (rootView != null) rootView!!.post { updatePlayerUI(mediaMetadata) }
            return
        }
        // The media counts as an ad only when METADATA_KEY_ADVERTISEMENT equals 1. Ads show the
        // close button and ad label and hide the podcast and segment names.
        val metadataIsAd = mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT) == 1L
        if (metadataIsAd) {
            if (btnCloseAdMiniPlayer != null) btnCloseAdMiniPlayer?.visibility = View.VISIBLE
            if (tvAdLabelMiniPlayer != null) tvAdLabelMiniPlayer?.visibility = View.VISIBLE
            if (tvPodcastNameMiniPlayer != null) tvPodcastNameMiniPlayer?.visibility = View.GONE
            if (tvSegmentNameMiniPlayer != null) tvSegmentNameMiniPlayer?.visibility = View.GONE
        } else {
            if (btnCloseAdMiniPlayer != null) btnCloseAdMiniPlayer?.visibility = View.GONE
            if (tvAdLabelMiniPlayer != null) tvAdLabelMiniPlayer?.visibility = View.GONE
            if (tvPodcastNameMiniPlayer != null) tvPodcastNameMiniPlayer?.visibility = View.VISIBLE
            val podcastName = mediaMetadata.description.title
            if (!TextUtils.isEmpty(podcastName)) if (tvPodcastNameMiniPlayer != null) tvPodcastNameMiniPlayer!!.text =
                podcastName
            val episodeName = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)
            if (!TextUtils.isEmpty(episodeName)) {
                if (tvSegmentNameMiniPlayer != null) {
                    tvSegmentNameMiniPlayer?.visibility = View.VISIBLE
                    tvSegmentNameMiniPlayer!!.text = episodeName
                }
            } else if (tvSegmentNameMiniPlayer != null) {
                tvSegmentNameMiniPlayer?.visibility = View.GONE
            }
        }
        // Unlike the full player, there is no section icon fallback here. A missing URI leads to
        // the app icon, which is used as placeholder and on error.
        val sectionIconUrl = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
        val errDrawable = ContextCompat.getDrawable(ivSectionIconMiniPlayer!!.context, R.drawable.app_icon)
        try {
            Glide.with(MFApp.getContext())
                .load(sectionIconUrl)
                .error(errDrawable)
                .centerInside()
                .placeholder(errDrawable)
                .into(ivSectionIconMiniPlayer!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Registers the settings observer only once. Handler() binds to the current thread's looper,
     * which is the main thread during onViewCreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            if (mSettingsContentObserver == null) {
                mSettingsContentObserver = SettingsContentObserver(Handler())
                MFApp.getContext().contentResolver.registerContentObserver(
                    Settings.System.CONTENT_URI, true,
                    mSettingsContentObserver!!
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts to the view's queue. The seek bar is enabled when online or when the current media can
     * play offline.
     */
    private fun updateUIControls() {
        if (rootView != null) rootView!!.post {
            progressBar?.isEnabled =
                isOnline || AudioPlayerViewModel.getInstance().canPlayOffline()
        }
    }

    /**
     * Shows or hides the time, speed and menu controls and the live label, and enables or disables
     * the seek and skip controls. Disabled state uses INVISIBLE for the time and speed views, so
     * the layout keeps their space.
     */
    private fun enablePlayerControls(enablePlayerControls: Boolean) {
        if (enablePlayerControls) {
            btnMenu?.visibility = View.VISIBLE
            tvLiveLabel?.visibility = View.GONE
            tvElapsedTime?.visibility = View.VISIBLE
            tvDuration?.visibility = View.VISIBLE
            tvPlaybackSpeed?.visibility = View.VISIBLE
        } else {
            btnMenu?.visibility = View.GONE
            tvLiveLabel?.visibility = View.VISIBLE
            tvElapsedTime?.visibility = View.INVISIBLE
            tvDuration?.visibility = View.INVISIBLE
            tvPlaybackSpeed?.visibility = View.INVISIBLE
        }
        tvPlaybackSpeed?.isEnabled = enablePlayerControls
        btnPrevTrack?.isEnabled = enablePlayerControls
        btnRewind10s?.isEnabled = enablePlayerControls
        btnNextTrack?.isEnabled = enablePlayerControls
        btnForward10s?.isEnabled = enablePlayerControls
        progressBar?.isEnabled = enablePlayerControls

        //If first or last item in queue
        if (enablePlayerControls && mMediaController != null) {
            try {
                var enablePrev = false
                var enableNext = false
                val nowPlayingAudioUrl = AudioPlayerViewModel.getInstance().nowPlayingAudioUrl
                val queue = if (mMediaController != null) mMediaController!!.queue else null
                if (queue != null && queue.size > 0) {
                    //check if first item
                    val firstItem = queue[0]
                    val firstItemUrl = firstItem.description.mediaId
                    enablePrev = firstItemUrl == null || firstItemUrl != nowPlayingAudioUrl
                    //check if last item
                    val lastItem = queue[queue.size - 1]
                    val lastItemUrl = lastItem.description.mediaId
                    enableNext = lastItemUrl == null || lastItemUrl != nowPlayingAudioUrl
                }
                btnPrevTrack?.isEnabled = enablePrev
                btnNextTrack?.isEnabled = enableNext
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Dismisses any offline snackbar and re-enables the seek bar.
     */
    override fun onNetworkConnected() {
        // Show/update Player UI
        Log.d("MF:AudioPlayerFragment", "onNetworkConnected()")
        isOnline = true
        updateUIControls()
        showErrSnackBar(null)
    }

    /**
     * The UI is touched only while attached with a context. Without a root view, snackbar is set
     * to null.
     */
    override fun onNetworkDisconnected() {
        Log.d("MF:AudioPlayerFragment", "onNetworkDisconnected()")
        isOnline = false
        if(!isDetached && getContext() != null) {
            updateUIControls()
            snackbar = if (rootView != null) UIUtils.showSnackbarWithDismissAction(
                rootView!!,
                rootView!!.context.getString(R.string.errOffline)
            ) else null
        }
    }


    /**
     * Applies the new speed. If playback was not playing, it is paused again and the view model is
     * marked not playing, so changing speed does not resume audio. The label updates only when a
     * helper exists.
     */
    override fun onPlaybackSpeedChanged(newPlaybackSpeed: Float) {
        if (mMediaBrowserHelper != null) {
            mMediaBrowserHelper?.getTransportControls()?.setPlaybackSpeed(newPlaybackSpeed)
            if (!mIsPlaying) {
                mMediaBrowserHelper?.getTransportControls()?.pause()
                AudioPlayerViewModel.getInstance().setPlaying(false)
            }
            tvPlaybackSpeed?.setText(getPlaybackSpeedString(newPlaybackSpeed))
        }
    }

    /**
     * 1.0 and 2.0 give "1x" and "2x", 0.5 and 1.5 give "0.5x" and "1.5x", and any other value
     * keeps two decimals, so 1.25 gives "1.25x". These exact float comparisons hold because the
     * values are exactly representable. Locale.US keeps the decimal point a dot.
     */
    private fun getPlaybackSpeedString(newPlaybackSpeed: Float): String {
        val playbackSpeedStr: String
        playbackSpeedStr = if (newPlaybackSpeed == 1.0f || newPlaybackSpeed == 2.0f) {
            String.format(Locale.US, "%.0fx", newPlaybackSpeed)
        } else if (newPlaybackSpeed.toDouble() == 0.5 || newPlaybackSpeed.toDouble() == 1.5) {
            String.format(Locale.US, "%.1fx", newPlaybackSpeed)
        } else {
            String.format(Locale.US, "%.2fx", newPlaybackSpeed)
        }
        return playbackSpeedStr
    }

    /**
     * A null message dismisses and clears the current snackbar. Otherwise, a new indefinite
     * snackbar with a maroon background and white text is created, or the existing snackbar's text
     * is replaced, and it is shown. Everything runs posted on rootView, and exceptions are
     * printed.
     */
    private fun showErrSnackBar(errMsg: String?) {
        if (rootView != null) rootView!!.post {
            try {
                if (errMsg == null) {
                    if (snackbar != null) {
                        snackbar!!.dismiss()
                        snackbar = null
                    }
                    return@post
                }
                if (snackbar == null) {
                    snackbar = Snackbar.make(rootView!!, errMsg, Snackbar.LENGTH_INDEFINITE)
                    val sbView = snackbar!!.view
                    sbView?.setBackgroundColor(
                        resources.getColor(
                            R.color.maroon,
                            rootView!!.context.theme
                        )
                    )
                    val textView = if(snackbar!=null && snackbar!!.view != null) sbView.findViewById<View>(R.id.snackbar_text) as TextView else null
                    textView?.setTextColor(
                        resources.getColor(
                            android.R.color.white,
                            rootView!!.context.theme
                        )
                    )
                } else snackbar!!.setText(errMsg)
                snackbar!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Requests a banner for the current section; no section means no request. On success, the ad
     * container's views are replaced and the motion layout moves to its end state. On failure,
     * removeBannerAd resets it.
     */
    fun loadBannerAd(){
        val section = SectionHandler.getSection(
            AudioPlayerViewModel.getInstance()
                .currentMediaSectionId
        )

        val set = ConstraintSet()

        set.clone(bottomLayout)

        set.applyTo(bottomLayout)



        if (section != null) {
            AdUtils.initBannerAdWaterFall(
                activity, section, object : AdReceivedListener {
                    override fun onBannerAdReceived(adView: View) {
                        try {
                            val adBanner = rootView!!.findViewById<FrameLayout>(R.id.ad_container)
                            adBanner.removeAllViews()
                            adBanner.addView(adView)
                            val motionLayout =  rootView!!.findViewById<MotionLayout>(R.id.motionLayout)
                            motionLayout.transitionToEnd()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onBannerAdFailed(adView: View?) {
                        removeBannerAd()
                    }
                }, false, true)
        }
    }

    /**
     * Hides and empties the ad container, then moves the motion layout back to its start state.
     * This dereferences rootView with !!, so it needs an inflated view.
     */
    fun removeBannerAd(){
        val adBanner = rootView!!.findViewById<FrameLayout>(R.id.ad_container)
        adBanner.visibility = View.GONE
        adBanner.removeAllViews()

        val motionLayout =  rootView!!.findViewById<MotionLayout>(R.id.motionLayout)

        motionLayout.transitionToStart()
    }

}
