package com.calvabex.activity

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar
import com.calvabex.ads.AdUtils
import com.calvabex.analytics.AnalyticsManager
import com.calvabex.analytics.FBAnalytics
import com.calvabex.database.ContentTable
import com.calvabex.exoplayer.InlineVideoPlayer
import com.calvabex.exoplayer.VideoPlayerActivity
import com.calvabex.fcm.FCMTopicManager
import com.calvabex.fragments.NotificationBottomSheetDialog
import com.calvabex.loginmanager.Subscription
import com.calvabex.mflib_common.R
import com.calvabex.mflib_common.databinding.ActivityWeatherBinding
import com.calvabex.model.HourlyForecast
import com.calvabex.model.StationForecast
import com.calvabex.model.WeatherDataModel
import com.calvabex.model.WeeklyForecast
import com.calvabex.network.NetworkHelper
import com.calvabex.presenter.AdReceivedListener
import com.calvabex.presenter.DataBindingCallback
import com.calvabex.presenter.DeviceVolumeListener
import com.calvabex.pushnotification.WhizFCMInterface
import com.calvabex.utils.AppConfig
import com.calvabex.utils.MFApp
import com.calvabex.utils.SectionHandler
import com.calvabex.utils.Utils
import com.calvabex.viewmodels.WeatherViewModel
import com.calvabex.weather.Weather

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class WeatherActivity : MFFragmentActivity(), AdReceivedListener, DataBindingCallback,
    SwipeRefreshLayout.OnRefreshListener, DeviceVolumeListener {
    companion object {
        val dayText : MutableLiveData<String> by lazy {
            MutableLiveData<String>()
        }
        /**
         * Null or empty input becomes "-", which the adapters use as the missing-value marker.
         */
        fun validateString( input : String?) : String {
            if( TextUtils.isEmpty(input)){
                return "-"
            }else return input !!
        }
    }
    lateinit var binding: ActivityWeatherBinding
    private lateinit var hourlyForecastRecyclerView: RecyclerView
    private lateinit var weeklyForecastRecyclerView: RecyclerView
    private var inlineVideoPlayer: InlineVideoPlayer? = null
    private var vdoPlayer: PlayerView? = null
    private var isUiRefreshNeeded = false
    private var section: SectionHandler.NewsSection? = null
    private var isFullScreen = false
    private val viewModel : WeatherViewModel by lazy {
        ViewModelProvider(this)[WeatherViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // This may be null. The banner and preroll helpers below then build their own sections.
        section = intent.getSerializableExtra("weatherSection") as SectionHandler.NewsSection?

        // Load the layout for this view
        binding =  DataBindingUtil.setContentView(this, R.layout.activity_weather)
        binding.lifecycleOwner = this
        Utils.setMarginFromStatusNavigationBar(this, findViewById(R.id.parentConstraintView))
        binding.viewModel = viewModel
        binding.callback = this
        viewModel.weatherDataModelLive.observe(this) {
            if (it != null) {
                updateUI(it)
                binding.executePendingBindings()
            }
        }
        hourlyForecastRecyclerView = binding.hourlyForecast
        weeklyForecastRecyclerView = binding.weeklyForecast

        // Refresh layout event.
        binding.refreshLayout.setColorSchemeResources(
            android.R.color.white,
            android.R.color.holo_blue_bright,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
        binding.refreshLayout.setProgressBackgroundColorSchemeColor(AppConfig.getAppColorScheme())
        if (resources.getBoolean(R.bool.use_section_front_background_image)) {
            binding.refreshLayout.setBackgroundResource(R.drawable.section_front_background)
        }

        AnalyticsManager.initAnalytics(this)
        // This local shadows the section property, so the section from the intent stays in the
        // field. When no section is found, the subscriber status is taken for an empty product
        // code.
        val section = SectionHandler.findSectionByType(13)
        if (section != null) {
            AnalyticsManager.setUserSubscriberStatus(Subscription.getStatusForAnalytics(section.mProductCode))
        } else {
            AnalyticsManager.setUserSubscriberStatus(Subscription.getStatusForAnalytics(""))
        }
        AnalyticsManager.logPageView(
            this,
            "Weather",
            "/nativeapp/weather",
            "Weather",
            ""
        )
        setPortraitOnlyOnPhone()
        // We need to check whether to show location search icon or not.
        if (!TextUtils.isEmpty(resources.getString(R.string.google_places_api_key))) {
            // Set the background as rectangle.
            binding.locationNameHolder.background =
                resources.getDrawable(R.drawable.native_weather_location_name_bg, theme)
            binding.searchIcon.visibility = View.VISIBLE
        }
        binding.refreshLayout.setOnRefreshListener(this)

        var weatherDataModel = Weather.weatherDataModel
        // A cached model is drawn right away, and the LiveData observer redraws when fresh data
        // arrives.
        if (weatherDataModel != null)
            updateUI(weatherDataModel)
        viewModel.getWeather()

        // Check if we need to display the "manage weather alerts" button.
        try {
            // A publication without push config has none. That is a JSONException too, and hides the
            // button.
            val json = JSONObject(AppConfig.getPushNotificationConfig() ?: "")
            val enableWeatherAlerts = json.optString("weatherAlert")
            // If not empty and equals "1" then show the weather alerts bell icon, else hide it.
            if (!TextUtils.isEmpty(enableWeatherAlerts) && enableWeatherAlerts.equals("1", true)
            ) {
                // But if the api key is also provided, only then display the weather alerts icon.
                if (!TextUtils.isEmpty(resources.getString(R.string.google_places_api_key))
                ) {
                    binding.manageWeatherAlert.visibility =
                        View.VISIBLE
                } else {
                    binding.manageWeatherAlert.visibility = View.GONE
                }
            } else {
                binding.manageWeatherAlert.visibility = View.GONE
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
            binding.manageWeatherAlert.visibility = View.GONE
        }
    }

    override fun onResume() {
        if (isUiRefreshNeeded) {
            // The non-null assertion requires Weather.weatherDataModel to be set whenever
            // isUiRefreshNeeded is true; otherwise this throws.
            updateUI(Weather.weatherDataModel!!)
            isUiRefreshNeeded = false
        }
        // The volume listener is registered on every resume, before the base class resumes.
        setDeviceVolumeListener(this)
        super.onResume()
    }

    override fun onCustomBackPressed(): Boolean {
        // If we are in full screen mode then we should cancel full screen mode.
        if (isFullScreen) {
            toggleFullScreen()
            return false
        }
        return super.onCustomBackPressed()
    }

    override fun onStart() {
        super.onStart()
        inlineVideoPlayer?.resumeVideo()
    }

    override fun onPause() {
        super.onPause()
        inlineVideoPlayer?.onPause()
    }

    override fun onStop() {
        super.onStop()
        inlineVideoPlayer?.pauseVideo()

    }

    override fun onDestroy() {
        // The inline player is paused before it is destroyed, and both happen before the activity
        // is torn down.
        inlineVideoPlayer?.pauseVideo()
        inlineVideoPlayer?.onDestroy()
        super.onDestroy()
    }

    /***
     * This function is required by AdReceivedListener and is called when banner ad is received.
     *
     * @param view the banner ad view.
     */
    override fun onBannerAdReceived(view: View) {
        try {
            // Old views are removed first, so the container holds at most one banner.
            binding.weatherAdContainer.removeAllViews()
            binding.weatherAdContainer.addView(view)
            binding.weatherAdContainer.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /***
     * The hourly forecast shows only the current day at first. When user clicks on "View More"
     * we show the forecast for the rest of the days as well. This function manages the list
     * and the text on the view more button.
     *
     * @param btn the button view.
     */
    override fun onViewMoreClicked(btn: View) {
        if (btn is AppCompatButton) {
            // The mode is read from the button's own label, so this relies on viewMoreButtonText
            // being exactly "View More" after trimming, and the match is case-sensitive. Any other
            // label is treated as "View Less".
            val expandRecycler = btn.text.trim().equals("View More")
            if (expandRecycler) {
                if (hourlyForecastRecyclerView.adapter != null) {
                    (hourlyForecastRecyclerView.adapter as HourlyForecastAdapter).adaptRecyclerView(false)
                }
                btn.text = resources.getString(R.string.viewLessButtonText)
            } else {
                if (hourlyForecastRecyclerView.adapter != null) {
                    (hourlyForecastRecyclerView.adapter as HourlyForecastAdapter).adaptRecyclerView(true)
                }
                btn.text = resources.getString(R.string.viewMoreButtonText)
                // Scroll down here.
                val x = binding.viewMoreBtn.x
                val y = binding.viewMoreBtn.y
                binding.scroller.smoothScrollTo(x.toInt(), y.toInt())
            }
        }
    }

    /***
     * This function is called when the user clicks on the done button. It closes the activity.
     *
     */
    override fun onDoneButtonClicked() {
        finish()
    }

    /***
     * This function is called when we get the result from the change location activity.
     *
     * @param requestCode the request code for the activity.
     * @param resultCode the result code returned by the started activity.
     * @param data the activity intent, do we need it? probably not here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 7 is the location picker started from onSearchLocationClicked, and only
        // RESULT_LOCATION_CHANGED refreshes. Posting the cached model redraws through the
        // observer, and the flag also makes onResume redraw.
        if (requestCode == 7 && resultCode == ChangeLocationActivity.RESULT_LOCATION_CHANGED) {
            // Set flag to use, in onResume()
            isUiRefreshNeeded = true
            viewModel.weatherDataModelLive.postValue(Weather.weatherDataModel)
        }else if(requestCode == Utils.NOTIFICATION_SYSTEM_SCREEN_REQUEST && isPushEnabled()){
            // Show the manage alerts sheet.
            val bottomSheetDialog = NotificationBottomSheetDialog()
            bottomSheetDialog.show(supportFragmentManager, bottomSheetDialog.tag)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /***
     * This function is called when the user clicks on the location search icon to prompt for
     * location change for the weather page. After user selects a city, we refresh the UI.
     */
    override fun onSearchLocationClicked() {
        // If the places api key is available, then only start the change location activity.
        if (!TextUtils.isEmpty(resources.getString(R.string.google_places_api_key))) {
            if (NetworkHelper.isNetworkConnected(this, true)) {
                startActivityForResult(
                    Intent(
                        this,
                        ChangeLocationActivity::class.java
                    ), 7
                )
                // Log event
                val eventBuilder = FBAnalytics.EventBuilder("WeatherLocationClicked")
                    .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                    .add(
                        FBAnalytics.Param.PLATFORM,
                        resources.getString(R.string.platform)
                    )
                FBAnalytics.logEvent(eventBuilder.build())
            }
        }
    }

    /***
     * This function is triggered by swipe refresh layout. This is called when the user pulls to
     * refresh the page and this will refresh the weather data. And is called after setOnRefreshListener
     * is set in the onCreate function.
     */
    override fun onRefresh() {
        val isNetworkAvailable = NetworkHelper.isNetworkConnected(this, false)
        if (isNetworkAvailable) {
            // The play icon is shown again and the old inline player is released before fetching.
            // The spinner is stopped by updateUI's finally block when new data arrives.
            binding.playIcon.visibility = View.VISIBLE
            if (inlineVideoPlayer != null)
                inlineVideoPlayer!!.onDestroy()
            viewModel.getWeather()
        } else {
            // Offline, nothing will call updateUI, so the spinner is stopped here.
            binding.refreshLayout.isRefreshing = false

            // Display the error message to the user on snack bar.
            showSnackBar("Cannot connect to internet. Please try again later...")
        }
    }

    /***
     * This function is called to open video player.
     *
     * @param vdoUrl the url of the video.
     * @param imgUrl the thumbnail image url of the VDO
     */
    private fun playVideo(vdoUrl: String, imgUrl: String) {
        val item = ContentTable.ContentItem()
        item.setUrl(vdoUrl)
        item.title = resources.getString(R.string.video_forecast_title)

        VideoPlayerActivity.startActivity(
            this,
            5,
            item, constructSectionWithPrerolls(Weather.weatherDataModel?.stationForecast?.videoForecastVastUrl)
        )
    }

    /***
     * This function is called to toggle the full screen mode.
     *
     */
    private fun toggleFullScreen() {
        if (!isFullScreen) {
            enterFullScreen()
        } else {
            exitFullScreen()
        }
    }

    /***
     * This function toggles what view must be visible on what event.
     *
     */
    private fun enterFullScreen() {
        binding.weatherHeader.visibility = View.GONE
        binding.refreshLayout.visibility = View.GONE
        // The same PlayerView moves between containers. It must leave its old parent before
        // addView, which throws for a view that already has a parent.
        binding.videoForecastLayout.removeView(vdoPlayer)
        binding.fullScreenplayerHolder.addView(vdoPlayer)
        // Only phones are forced to landscape here, and exitFullScreen forces them back to
        // portrait. Tablets keep their orientation.
        if (MFApp.isPhone()) {
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        isFullScreen = true
    }

    /***
     * This function sets what view must be visible on what event.
     * This is to restore the normal state of the app.
     */
    private fun exitFullScreen() {
        binding.weatherHeader.visibility = View.VISIBLE
        binding.refreshLayout.visibility = View.VISIBLE
        binding.fullScreenplayerHolder.removeView(vdoPlayer)
        binding.videoForecastLayout.addView(vdoPlayer)
        if (MFApp.isPhone()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        isFullScreen = false
    }

    /***
     * This function is used to set show snack bar message to the user.
     *
     * @param message the message to be displayed.
     */
    private fun showSnackBar(message: String) {
        val bar = Snackbar.make(binding.parentConstraintView, message, Snackbar.LENGTH_LONG)
        bar.view.setBackgroundColor(resources.getColor(R.color.maroon, theme))
        val textView =
            bar.view.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(resources.getColor(android.R.color.white, theme))
        bar.show()
    }

    /***
     * This function is called when we click on the radar, it opens the radar link in the web view.
     *
     * @param link the radar url.
     */
    override fun onRadarClick(link: String?) {
        link?.let {
            Utils.launchUrlInWebkit(
                this@WeatherActivity,
                it,
                binding.icontrolRadar.text.toString(), "Weather"
            )
        }
    }

    /***
     * This function is called when we click on the nexrad radar.
     *
     * @param link the video url of the doppler radar.
     */
    override fun onDopplerClick(link: String?) {
        link?.let {
            val item = ContentTable.ContentItem()
            item.setUrl(link)
            item.title = resources.getString(R.string.dual_doppler_title)
            VideoPlayerActivity.startActivity(
                this,
                5,
                item, constructSectionWithPrerolls(Weather.weatherDataModel?.radar?.videoVastURL)
            )
        }
    }


    override fun onVideoForecastClicked(stationForecast: StationForecast?) {
        if (NetworkHelper.isNetworkConnected(this, true)) {
            var vdoForecastUrl : String? = null
            var imgUrl = ""
            stationForecast?.let {
                vdoForecastUrl = it.videoForecastUrl
                if (!TextUtils.isEmpty(stationForecast.videoForecastThumbnailUrl)) {
                    imgUrl = it.videoForecastThumbnailUrl!!
                }
            }
            // Nothing plays unless the station forecast has a video URL. A missing thumbnail falls
            // back to "".
            vdoForecastUrl?.let {
                playVideo(it, imgUrl)
            }
        }
    }

    override fun onMapCenterClick(link: String?) {
        link?.let {
            Utils.launchUrlInWebkit(this@WeatherActivity, it, "Map Center", "Weather")
        }
    }

    /***
     * This function is invoked when notification bell icon is clicked.
     *
     */
    override fun onNotificationBellIconClick() {
        handleAlertsBellClick()
    }

    override fun onHandleVisibilityOfViewMoreButton(visible: Int) {
        binding.viewMoreBtn.visibility = visible
    }

    override fun onHandleVisibilityOfWeeklyForecast(visible: Int) {
        binding.weeklyForecastContainer.visibility = visible
        binding.secondDivider.visibility = visible
    }

    override fun onHandleVisibilityOfHourlyForecast(visible: Int) {
        binding.hourlyForecastContainer.visibility = visible
    }

    /***
     * This function is called to determine if the push notification is enabled or not.
     *
     */
    private fun isPushEnabled(): Boolean {
        // On Android 13 and later, the system's notification setting decides. Earlier versions use
        // the app's own stored push flag.
        val isPushEnabled: Boolean = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Use the system notification settings here!
            val notificationManagerCompat = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManagerCompat.areNotificationsEnabled()
        } else {
            WhizFCMInterface.isPushEnabled(this)
        }
        return isPushEnabled
    }

    /***
     *  if push notification is enabled, then go to the manage alerts screen. Otherwise first
     *  need to enable notifications.
     *
     */
    private fun handleAlertsBellClick() {
        if (isPushEnabled()) {
            // Now if push is already enabled, show the configure alerts sheet.
            val bottomSheetDialog = NotificationBottomSheetDialog()
            bottomSheetDialog.show(supportFragmentManager, bottomSheetDialog.tag)

            // Log event
            val eventBuilder = FBAnalytics.EventBuilder("ManageWeatherAlertsClicked")
                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                .add(
                    FBAnalytics.Param.PLATFORM,
                    resources.getString(R.string.platform)
                )
            FBAnalytics.logEvent(eventBuilder.build())
        } else {
            // Now if push is not enabled, show the dialog to enable push notification.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Utils.showDialog(
                    this,
                    "Enable Push Notification",
                    "Please allow us to send you the push notifications in order to receive severe weather alerts.",
                    "ALLOW",
                    "CANCEL",
                    {
                        Utils.openSystemNotificationSettings(this)
                    },
                    {
                        // Do nothing.
                    })
            } else {
                Utils.showDialog(
                    this,
                    "Enable Push Notification",
                    "Please allow us to send you the push notifications in order to receive severe weather alerts.",
                    "ALLOW",
                    "CANCEL",
                    {
                        // Enable push notification now.
                        FCMTopicManager.enablePush(true)
                        WhizFCMInterface.setPushEnabled(this@WeatherActivity, true)

                        // Now present the topics list.
                        val bottomSheetDialog = NotificationBottomSheetDialog()
                        bottomSheetDialog.show(supportFragmentManager, bottomSheetDialog.tag)
                        // Log event
                        val eventBuilder = FBAnalytics.EventBuilder("ManageWeatherAlertsClicked")
                            .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                            .add(
                                FBAnalytics.Param.PLATFORM,
                                resources.getString(R.string.platform)
                            )
                        FBAnalytics.logEvent(eventBuilder.build())
                    },
                    {
                        // Do nothing.
                    })
            }
        }
    }

    /***
     * This function updates the ui with the data given.
     *
     * @param data the weather model containing all the weather data.
     */
    private fun updateUI(data: WeatherDataModel) {
        // Wrapped in runOnUiThread so the view changes run on the main thread from any caller.
        // When the caller is already on it, the block runs at once.
        runOnUiThread {
            try {
                binding.mainProgress.visibility = View.VISIBLE
                // For example, a 45-character city shows as 30 characters plus "..." on a phone
                // and 37 characters plus "..." on a tablet.
                var numOfChars = 33
                // 33 characters on phones and 40 on tablets.
                if (MFApp.isPhone()) {
                    numOfChars = 33
                } else {
                    numOfChars = 40
                }

                val locationText =
                    truncateString(validateString(data.currentCondition?.city), numOfChars)
                val locationStringBuilder = SpannableString(locationText)
                locationStringBuilder.setSpan(
                    URLSpan(""), 0,
                    locationStringBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                locationStringBuilder.setSpan(
                    ForegroundColorSpan(-0x1), 0,
                    locationStringBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                binding.location.setText(locationStringBuilder, TextView.BufferType.SPANNABLE)

                // Provide data to the adapter.
                val hourlyForecastAdapter: RecyclerView.Adapter<HourlyForecastAdapter.ViewHolder>?
                hourlyForecastAdapter = if (data.hourlyForecast != null) {
                    HourlyForecastAdapter(data.hourlyForecast!!, this@WeatherActivity)
                } else {
                    null
                }
                hourlyForecastRecyclerView.adapter = hourlyForecastAdapter

                if(!data.hourlyForecast.isNullOrEmpty()){
                    onHandleVisibilityOfHourlyForecast( View.VISIBLE )
                }else{
                    onHandleVisibilityOfHourlyForecast( View.GONE )
                }


                val weeklyForecastAdapter: RecyclerView.Adapter<WeeklyForecastAdapter.ViewHolder>?
                weeklyForecastAdapter = if (data.weeklyForecast != null) {
                    WeeklyForecastAdapter(this@WeatherActivity,
                        data.weeklyForecast!!, this@WeatherActivity)
                } else {
                    null
                }
                weeklyForecastRecyclerView.adapter = weeklyForecastAdapter
                if ( ! data.weeklyForecast.isNullOrEmpty() ){
                    onHandleVisibilityOfWeeklyForecast( View.VISIBLE )
                }else{
                    onHandleVisibilityOfWeeklyForecast( View.GONE )
                }

                val descText =
                    truncateString( validateString( data.currentCondition?.weatherDescShort ), 16)
                binding.description.setText(
                    descText
                )
                if( TextUtils.isEmpty(data.stationForecast?.videoForecastThumbnailUrl)){
                    binding.playIcon.setOnClickListener {
                        data.stationForecast?.let {
                            onVideoForecastClicked(it)
                        }
                    }
                }
                // Load the radar and map thumbnails.
                setUpdateTextIfImageFails(binding.icontrolRadarHyperlink, data.radar?.radarThumbnailUrl)
                setUpdateTextIfImageFails(binding.dopplerTitleHyperlink, data.radar?.videoThumbnailURL)
                setUpdateTextIfImageFails(binding.mapCenterHyperlink, data.radar?.mapsThumbnailUrl)

                // First check the banner unit and then override it in the section ad json.
                if( ! TextUtils.isEmpty(Weather.weatherDataModel?.bannerAdUnit)){
                    val currentSection = section
                    if ( currentSection != null){
                        if (!TextUtils.isEmpty(currentSection.mBannerAdJson)) {
                            // Malformed mBannerAdJson throws JSONException here. The outer catch
                            // then skips the banner request, but the finally block still stops the
                            // spinners.
                            val jsonObject = JSONObject(
                                currentSection.mBannerAdJson
                            )
                            jsonObject.put(
                                "dfp_code_sold",
                                Weather.weatherDataModel?.bannerAdUnit
                            ) // replace with the new ad json

                            // set it to the section ad json
                            currentSection.mBannerAdJson = jsonObject.toString()
                        } else {
                            val jsonObject = JSONObject()
                            jsonObject.put(
                                "dfp_code_sold",
                                Weather.weatherDataModel?.bannerAdUnit
                            ) // replace with the new ad json

                            // set it to the section ad json
                            currentSection.mBannerAdJson = jsonObject.toString()
                        }
                    }else {
                        // Create a new JSONObject for the ad json
                        val jsonObject = JSONObject()
                        jsonObject.put(
                            "dfp_code_sold",
                            Weather.weatherDataModel?.bannerAdUnit
                        ) // replace with the new ad json

                        // With no section from the intent, a new one is made that holds only the
                        // weather banner unit, and later updates reuse it.
                        section = SectionHandler.NewsSection()
                        section?.mBannerAdJson = jsonObject.toString()
                    }

                }

                // Handle weather banner ad.
                AdUtils.initBannerAdWaterFall(
                    this,
                    section,
                    this,
                    true
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                // Runs even when building the UI throws, so the pull-to-refresh spinner and the
                // main progress bar never stay on.
                binding.refreshLayout.isRefreshing = false
                binding.mainProgress.visibility = View.GONE

                binding.executePendingBindings()
            }
        }
    }

    /***
     * This function truncates a long string with an ellipsis.
     *
     * @param str the string to be truncated.
     * @param maxLength the maximum length of the string.
     */
    private fun truncateString(str: String?, maxLength: Int): String {
        var newStr = str
        if (newStr == null) {
            return ""
        } else {
            if (newStr.length > maxLength) {
                val substring: String =
                    newStr.substring(0, maxLength - 3)
                newStr = "$substring..."
            }
        }
        return newStr
    }

    /**
     * An empty or null URL shows a white "Click here" link in place of the thumbnail. For the
     * doppler link it also hides the doppler play icon. A non-empty URL hides the text and hands
     * the URL to Glide.
     */
    fun setUpdateTextIfImageFails(view: TextView, url: String?) {
        if (TextUtils.isEmpty(url)) {
            val locationStringBuilder = SpannableString("Click here")
            locationStringBuilder.setSpan(
                URLSpan(""), 0,
                locationStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            locationStringBuilder.setSpan(
                ForegroundColorSpan(-0x1), 0,
                locationStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view.text = locationStringBuilder
            view.visibility = View.VISIBLE
            if( view.id == R.id.doppler_title_hyperlink){
                binding.playIconDoppler.visibility = View.GONE
            }
        } else {
            view.visibility = View.GONE
            Glide.with(MFApp.getContext())
                .load(url)
                .listener(
                    object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Fall back to the "Click here" text.
                            this@WeatherActivity.setUpdateTextIfImageFails(view, null)
                            // Returning false leaves Glide's own failure handling in place.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    }
                )
                .preload()
        }
    }

    /**
     * Returns a new section whose preroll JSON is the current section's JSON with "google_code"
     * set to prerollsUrl, or only that key when there is no current preroll JSON. Other settings
     * of the current section are not carried over. An empty URL returns the activity's section
     * unchanged, which may be null, and malformed JSON returns null.
     */
    private fun constructSectionWithPrerolls(prerollsUrl: String?): SectionHandler.NewsSection? {
        try {
            val prerollsSection = SectionHandler.NewsSection()
            if( ! TextUtils.isEmpty(prerollsUrl)){
                val currentSection = section
                if( currentSection != null) {
                    val jsonObject: JSONObject
                    if (!TextUtils.isEmpty(currentSection.mPrerollAdUrl)) {
                        // Create a JSONObject from the JSON string
                        jsonObject = JSONObject(
                            currentSection.mPrerollAdUrl
                        )
                    } else {
                        jsonObject = JSONObject()
                    }
                    jsonObject.put("google_code", prerollsUrl) // replace with the new ad json

                    // set it to the section ad json
                    prerollsSection.mPrerollAdUrl = jsonObject.toString()
                    return prerollsSection
                }else{
                    val jsonObject = JSONObject()
                    jsonObject.put("google_code", prerollsUrl) // replace with the new ad json

                    // set it to the section ad json
                    prerollsSection.mPrerollAdUrl = jsonObject.toString()
                    return prerollsSection
                }
            }else {
                return section
            }
        }catch (ex: Exception){
            ex.printStackTrace()
            return null
        }
    }

    override fun onVolumeUpdate() {
        inlineVideoPlayer?.muteAudio( false )
    }

    /***
     * This class is used to create views for hourly forecast.
     *
     * @property data the weather forecast data.
     * @property callback the callback to handle view more button.
     */
    private class HourlyForecastAdapter(
        var data: List<HourlyForecast>,
        var callback: DataBindingCallback
    ) :
        RecyclerView.Adapter<HourlyForecastAdapter.ViewHolder>() {
        var currentDayList = ArrayList<HourlyForecast>()
        var restDayList = ArrayList<HourlyForecast>()
        var isTodayDone = false

        init {
            if (data.isEmpty()) {
                // Handle visibility.
                // Now let's demand the activity to handle it.
                callback.onHandleVisibilityOfHourlyForecast(View.GONE)
            } else {
                callback.onHandleVisibilityOfHourlyForecast(View.VISIBLE)
            }
            val firstDay =
                if (data.size > 0){ validateString(data[0].date) } else "-"
            for (i in data.indices) {
                val date = data[i].date
                if (date != null) {
                    // An item joins the current day only while the first item's date starts with
                    // this item's date, ignoring case, and no earlier item has failed that test.
                    // After the first failure every later item goes to restDayList even if its
                    // date matches again. Items with a null date go to neither list.
                    val startsWith = firstDay.lowercase(Locale.ROOT).startsWith(date.lowercase(Locale.ROOT))
                    if (startsWith && !isTodayDone) {
                        currentDayList.add(data[i])
                    } else {
                        isTodayDone = true
                        restDayList.add(data[i])
                    }
                }
            }
            // The list shown first is the current day when it has any items, otherwise the rest.
            // When both lists are empty, data keeps the original list, which then holds only
            // null-date items or nothing.
            if (currentDayList.size > 0) {
                // dayText is a shared companion LiveData, so the latest adapter built in any
                // instance overwrites it. Setting value requires the main thread, which holds here
                // because updateUI builds the adapter inside runOnUiThread.
                dayText.value = validateString(currentDayList[0].date)
                data = currentDayList
            } else if (restDayList.size > 0) {
                dayText.value = validateString( restDayList[0].date )
                data = restDayList
            }

            // View More is shown only when both lists have items, because adaptRecyclerView
            // changes nothing unless both are non-empty.
            if (restDayList.size <= 0) {
                callback.onHandleVisibilityOfViewMoreButton(View.GONE)
            } else {
                if (currentDayList.size <= 0) {
                    callback.onHandleVisibilityOfViewMoreButton(View.GONE)
                } else {
                    callback.onHandleVisibilityOfViewMoreButton(View.VISIBLE)
                }
            }
        }

        class ViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {

            val hour: TextView = view.findViewById<View>(R.id.week_weather_condition) as TextView
            val weatherCondition: ImageView = view.findViewById<View>(R.id.week_day) as ImageView
            val temp: TextView = view.findViewById<View>(R.id.hour_temp) as TextView
            val prec: TextView = view.findViewById<View>(R.id.min_max_temp) as TextView
            val wind: TextView = view.findViewById<View>(R.id.week_precip) as TextView
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            return ViewHolder(
                (LayoutInflater.from(parent.context).inflate(
                    R.layout.hourly_forecast,
                    parent,
                    false
                ))
            )
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            holder.hour.text = validateString(data[position].hourDisplay)
            Glide.with(MFApp.getContext())
                .load(data[position].weatherIconURL)
                .into(holder.weatherCondition)
            // validateString returns "-" for null or empty values, so "-" is the missing-value
            // marker and gets no degree sign.
            if (validateString(data[position].temperature) == "-") {
                holder.temp.text = "-"
            } else {
                holder.temp.text = String.format(
                    "%s\u00b0",
                    validateString(data[position].temperature)
                )
            }
            if (validateString(data[position].precipChance) == "-") {
                holder.prec.text = "-"
            } else {
                holder.prec.text =
                    validateString(data[position].precipChance) + " %"
            }

            // Speed and direction are joined with a space and cut to 12 characters. For example,
            // "15" and "NNW" give "15 NNW", and two missing values give "- -".
            holder.wind.text = truncateString(
                validateString(data[position].windSpeed) + " " + validateString(
                    data[position].windDirection
                ), 12
            )
            // Rows are recycled, so the day header is set visible or gone on every bind. It shows
            // on the first row and wherever the date differs from the previous row.
            if (position == 0) {
                setVisibilityOfHeaderElements(holder, View.VISIBLE)
                val dayName: TextView =
                    holder.itemView.findViewById(R.id.week_weather_condition_title)
                dayName.text = validateString(data[position].date)
            } else {
                if (data[position].date != data[position - 1].date) {
                    setVisibilityOfHeaderElements(holder, View.VISIBLE)
                    val dayName: TextView =
                        holder.itemView.findViewById(R.id.week_weather_condition_title)
                    dayName.text = validateString(data[position].date)
                } else {
                    setVisibilityOfHeaderElements(holder, View.GONE)
                }
            }
        }

        /***
         * This function truncates a long string with an ellipsis.
         * I should really move all the common functionalities to one single place.
         *
         * @param str the string to be truncated.
         * @param maxLength the maximum length of the string.
         */
        private fun truncateString(str: String?, maxLength: Int): String {
            var newStr = str
            if (newStr == null) {
                return ""
            } else {
                if (newStr.length > maxLength) {
                    val substring: String =
                        newStr.substring(0, maxLength - 3)
                    newStr = "$substring..."
                }
            }
            return newStr
        }

        /***
         * This method will be called when user clicks on the "View More" button.
         *
         */
        fun adaptRecyclerView(shrink: Boolean) {
            if (restDayList.size > 0 && currentDayList.size > 0) {
                if (!shrink) {
                    val mMergedList: ArrayList<HourlyForecast> =
                        ArrayList()
                    mMergedList.addAll(currentDayList)
                    mMergedList.addAll(restDayList)
                    data = mMergedList
                    notifyDataSetChanged()
                } else {
                    data = currentDayList
                    notifyDataSetChanged()
                }
            }
        }

        /***
         * This function sets the visibility of header elements.
         *
         * @param view the view holder.
         * @param visibility the visibility flag to be set.
         */
        fun setVisibilityOfHeaderElements(view: ViewHolder, visibility: Int) {
            val dayName: TextView =
                view.itemView.findViewById(R.id.week_weather_condition_title)
            dayName.visibility = visibility
            val temp: TextView = view.itemView.findViewById(R.id.hour_temp_title)
            temp.visibility = visibility

            val prec: TextView = view.itemView.findViewById(R.id.week_precip_title)
            prec.visibility = visibility

            val wind: TextView = view.itemView.findViewById(R.id.week_wind_title)
            wind.visibility = visibility

            val firstDivider: View = view.itemView.findViewById(R.id.first_divider)
            firstDivider.visibility = visibility
        }

    }

    /***
     * This class is used to create weekly forecast.
     *
     * @property context the activity context.
     * @property data the weather forecast data.
     * @property callback the callback to handle visibility of the weekly forecast.
     */
    private class WeeklyForecastAdapter(
        val context: WeatherActivity,
        val data: List<WeeklyForecast>,
        val callback: DataBindingCallback
    ) :
        RecyclerView.Adapter<WeeklyForecastAdapter.ViewHolder>() {
        /**
         * Holds the position of the single expanded row, or -1 when none is expanded.
         */
        var mExpandedPosition = -1

        init {
            // The weekly list reports its own visibility, and updateUI repeats this for the null
            // case where no adapter is built.
            if (data.isEmpty()) {
                // Now let's demand the activity to handle it.
                callback.onHandleVisibilityOfWeeklyForecast(View.GONE)
            } else {
                callback.onHandleVisibilityOfWeeklyForecast(View.VISIBLE)
            }
        }

        class ViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {

            val weekWeatherCondition: ImageView =
                view.findViewById(R.id.week_weather_condition)
            val weekDay: TextView = view.findViewById(R.id.week_day)
            val weekDayDiscription: TextView =
                view.findViewById(R.id.week_day_discription)
            val minMaxTemp: TextView = view.findViewById(R.id.min_max_temp)
            val weekPrecip: TextView = view.findViewById(R.id.week_precip)
            val downArrow: ImageView = view.findViewById(R.id.down_arrow)
            val detailedWeatehr: ConstraintLayout =
                view.findViewById(R.id.weather_details)
            val forecast: TextView = view.findViewById(R.id.forecast)
            val overnight: TextView = view.findViewById(R.id.overnight)
            val sunrise: TextView = view.findViewById(R.id.sunrise)
            val sunset: TextView = view.findViewById(R.id.sunset)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.weekly_forecast,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ){
            Glide.with(MFApp.getContext())
                .load(data[position].weatherIconURL)
                .into(holder.weekWeatherCondition)
            holder.weekDay.text = validateString(data[position].date)
            // Truncation runs first and turns null into "", then validateString turns that into
            // "-". In the other order a missing value would also pass through truncation. With 17,
            // a 20-character description becomes 14 characters plus "...".
            holder.weekDayDiscription.text = validateString(truncateString(data[position].weatherDescShort,17))
            var tempMaxF: String = validateString(data[position].tempMaxF)
            if (tempMaxF != "-") {
                tempMaxF = String.format(
                    "%s\u00b0",
                    validateString(data[position].tempMaxF)
                )
            }
            var tempMinF: String = validateString(data[position].tempMinF)
            if (tempMinF != "-") {
                tempMinF = (String.format(
                        "%s\u00b0",
                        validateString(data[position].tempMinF)
                )
                        )
            }
            var minMaxTemp = context
                .resources
                .getString(R.string.dataWithForwardSlash, tempMaxF, tempMinF)
            // Both temperatures missing would read "-/-". This check only matches if
            // dataWithForwardSlash joins the two values with just a slash.
            if (minMaxTemp.trim() == "-/-") {
                minMaxTemp = "-"
            }
            holder.minMaxTemp.text = minMaxTemp
            var precip: String = validateString(data[position].precipChance)
            if (precip != "-") {
                precip = "$precip%"
            }
            holder.weekPrecip.text = precip

            if (TextUtils.isEmpty(data[position].weatherDescLong)
                && TextUtils.isEmpty(data[position].weatherDescOvernight)
            ) {
                // INVISIBLE keeps the arrow's space, so rows without details line up with the
                // others.
                holder.downArrow.visibility = View.INVISIBLE
                holder.detailedWeatehr.visibility = View.GONE
            } else {
                holder.downArrow.visibility = View.VISIBLE
                holder.forecast.text =
                    validateString(data[position].weatherDescLong)
                holder.overnight.text =
                    validateString(data[position].weatherDescOvernight)
                holder.sunrise.text = "Sunrise: " + validateString(data[position].sunrise)
                holder.sunset.text = "Sunset: " + validateString(data[position].sunset)

                // Expansion is only possible for rows that have a long or overnight description.
                val shouldExpand = position == mExpandedPosition

                // Set visibility based on expand state
                holder.detailedWeatehr.visibility = if (shouldExpand) View.VISIBLE else View.GONE

                // Change arrow icon based on expand state
                holder.downArrow.setImageDrawable(
                    if (shouldExpand) {
                        AppCompatResources.getDrawable(context, R.drawable.baseline_keyboard_arrow_up_24)
                    } else {
                        AppCompatResources.getDrawable(context, R.drawable.baseline_keyboard_arrow_down_24)
                    }
                )

                holder.detailedWeatehr.isActivated = shouldExpand

                // The listener captures position and shouldExpand from this bind. Tapping either
                // collapses this row or makes it the expanded one, then rebinds it and any row
                // that was expanded before.
                holder.downArrow.setOnClickListener {
                    val previousExpanded = mExpandedPosition
                    mExpandedPosition = if (shouldExpand) -1 else position
                    if (previousExpanded >= 0 && previousExpanded != position) {
                        notifyItemChanged(previousExpanded)
                    }
                    notifyItemChanged(position)
                }
            }
        }

        /***
         * This function truncates a long string with an ellipsis.
         * I should really move all the common functionalities to one single place.
         *
         * @param str the string to be truncated.
         * @param maxLength the maximum length of the string.
         */
        private fun truncateString(str: String?, maxLength: Int): String {
            var newStr = str
            if (newStr == null) {
                return ""
            } else {
                if (newStr.length > maxLength) {
                    val substring: String =
                        newStr.substring( 0, maxLength - 3)
                    newStr = "$substring..."
                }
            }
            return newStr
        }
    }
}
