/*
 * Renders a weather page. A WeatherViewModel is bound to the data-bound layout, and each non-null
 * weather model it publishes goes through updateUI, which fills the location, the description, the
 * hourly and weekly lists, the radar links and the banner ad. The cached Weather.weatherDataModel
 * is drawn first and getWeather then fetches fresh data; pull-to-refresh fetches again, and a
 * location change redraws from the cache. The two private adapters split or expand forecast rows
 * and report visibility back through DataBindingCallback, which the fragment itself implements.
 * The top-level binding adapters turn raw strings into display text through validateString and
 * withUnit, so a missing value reads "-".
 */
package com.calvabex.fragments

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter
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
import com.calvabex.activity.ChangeLocationActivity
import com.calvabex.activity.SectionFrontActivity
import com.calvabex.ads.AdUtils
import com.calvabex.analytics.AnalyticsManager
import com.calvabex.analytics.FBAnalytics
import com.calvabex.database.ContentTable
import com.calvabex.exoplayer.InlineVideoPlayer
import com.calvabex.exoplayer.VideoPlayerActivity
import com.calvabex.fcm.FCMTopicManager
import com.calvabex.loginmanager.Subscription
import com.calvabex.mflib_common.R
import com.calvabex.mflib_common.databinding.ActivityWeatherBinding
import com.calvabex.model.HourlyForecast
import com.calvabex.model.SectionContentModel
import com.calvabex.model.StationForecast
import com.calvabex.model.WeatherDataModel
import com.calvabex.model.WeeklyForecast
import com.calvabex.network.NetworkHelper
import com.calvabex.presenter.AdReceivedListener
import com.calvabex.presenter.DataBindingCallback
import com.calvabex.pushnotification.WhizFCMInterface
import com.calvabex.utils.AppConfig
import com.calvabex.utils.MFApp
import com.calvabex.utils.SectionHandler
import com.calvabex.utils.Utils
import com.calvabex.viewmodels.WeatherViewModel
import com.calvabex.weather.Weather
import org.json.JSONException
import org.json.JSONObject

class WeatherFragment : MFFragment(), AdReceivedListener, DataBindingCallback, SwipeRefreshLayout.OnRefreshListener {
    companion object{
        val TAG = "WeatherFragment"
        /**
         * Lives in the companion, so one LiveData is shared by every instance.
         * HourlyForecastAdapter's init writes the date label of the first day it shows into it.
         */
        val dayText: MutableLiveData<String> by lazy { MutableLiveData<String>() }
        /**
         * Only null and "" become "-"; a blank string such as " " passes through unchanged.
         * Display code all over this class compares against "-" to tell that a value is missing.
         */
        fun validateString(input: String?): String {
            return if (input.isNullOrEmpty()) "-" else input
        }
    }


    lateinit var binding: ActivityWeatherBinding
    /**
     * Lazy, so ViewModelProvider runs on first use, which is in onCreateView. The view model is
     * scoped to this fragment, not to the activity.
     */
    private val viewModel: WeatherViewModel by lazy {
        ViewModelProvider(this).get(WeatherViewModel::class.java)
    }
    /**
     * Assigned from the binding in onCreateView before updateUI first runs; updateUI and
     * onViewMoreClicked read it.
     */
    private lateinit var weeklyForecastRecyclerView:  RecyclerView
    private lateinit var hourlyForecastRecyclerView:  RecyclerView
    /**
     * Set only by enterFullScreen and exitFullScreen. onBackPressed reads it to leave full screen
     * instead of closing the page.
     */
    private var isFullScreen = false
    /**
     * Every lifecycle hook reaches the player through a safe call, so while this is null those
     * calls do nothing.
     */
    private var inlineVideoPlayer: InlineVideoPlayer? = null
    /**
     * Raised by onActivityResult after a location change and cleared by onResume once it has
     * redrawn, so the redraw happens a single time.
     */
    private var isUiRefreshNeeded = false
    /**
     * The player view is moved between videoForecastLayout and fullScreenplayerHolder; it can sit
     * in only one of them at a time.
     */
    private var vdoPlayer : PlayerView? = null
    /**
     * Starts from the "weatherSection" argument and may be null. updateUI writes the banner ad
     * unit into it, creating it when absent, and constructSectionWithPrerolls reads its pre-roll
     * JSON.
     */
    private var section: SectionHandler.NewsSection? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false; the container adds binding.root after onCreateView returns it.
        binding = DataBindingUtil.inflate<ActivityWeatherBinding>(
            inflater,
            R.layout.activity_weather,
            container,
            false
        )
        // A missing argument yields null through the nullable cast, not an exception.
        section = arguments?.getSerializable("weatherSection") as SectionHandler.NewsSection?
        binding.setLifecycleOwner(activity)
        binding.viewModel = viewModel
        binding.callback = this
        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed.
        // Null values are skipped, and executePendingBindings applies the bound expressions at
        // once rather than on the next frame.
        viewModel.weatherDataModelLive.observe(viewLifecycleOwner, {weatherDataModel ->
            if (weatherDataModel !=  null) {
                updateUI(weatherDataModel)
                binding.executePendingBindings()
            }
        })
        hourlyForecastRecyclerView = binding.hourlyForecast
        weeklyForecastRecyclerView = binding.weeklyForecast
        binding.refreshLayout.setColorSchemeResources(
            android.R.color.white,
            android.R.color.holo_blue_bright,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
        // The spinner background follows the app's color scheme, while the arrow cycles through
        // the four colors above.
        binding.refreshLayout.setProgressBackgroundColorSchemeColor(AppConfig.getAppColorScheme());
        if (resources.getBoolean(R.bool.use_section_front_background_image)) {
            binding.refreshLayout.setBackgroundResource(R.drawable.section_front_background);
        }
        AnalyticsManager.initAnalytics(activity)
        // Looks up the section registered under type 13. When it exists, the host is cast to
        // SectionFrontActivity, so this fragment must live in that activity or the cast throws.
        val weatherSection = SectionHandler.findSectionByType(13)
        if (weatherSection != null) {
            //Update the tabs
            if ((activity as SectionFrontActivity).tabBarDataList != null) {
                val tabCount: Int = (activity as SectionFrontActivity).tabBarDataList!!.size
                // Scans the tabs for the first one whose positive section_id equals the weather
                // section's id. That tab is marked selected and its title copied into the
                // activity's sectionName view; break stops at the first match.
                for (idx in 0 until tabCount) {
                    if ((activity as SectionFrontActivity).tabBarDataList!!.get(idx)
                            .section_id > 0 && (activity as SectionFrontActivity).tabBarDataList!!.get(
                            idx
                        ).section_id == weatherSection.mSectionId
                    ) {
                        //Update the title here
                        (activity as SectionFrontActivity).markTabAsSelected(idx)
                        ((activity as SectionFrontActivity).findViewById<View>(R.id.sectionName) as TextView).text =
                            (activity as SectionFrontActivity).tabBarDataList!!.get(idx).getTitle()
                        break
                    }
                }
            }
            // Makes the weather section the current one in the shared SectionContentModel.
            SectionContentModel.getInstance().setData(
                weatherSection,
                null,
                0
            )
            // Subscriber status follows the section's product code; without a section, an empty
            // product code is used instead.
            AnalyticsManager.setUserSubscriberStatus(
                Subscription.getStatusForAnalytics(
                    weatherSection.mProductCode
                )
            )
        } else {
            AnalyticsManager.setUserSubscriberStatus(Subscription.getStatusForAnalytics(""))
        }
        // Runs on every view creation, so each return to the page logs another page view.
        AnalyticsManager.logPageView(
            context,
            "Weather",
            "/nativeapp/weather",
            "Weather",
            ""
        )
        // Location search is offered only when the places API key resource is non-empty. The same
        // check gates onSearchLocationClicked and the weather-alert button.
        if (TextUtils.isEmpty(resources.getString(R.string.google_places_api_key)) === false) {
            val locationBG =
                resources.getDrawable(R.drawable.native_weather_location_name_bg, activity?.getTheme())
            val locationTV: RelativeLayout = binding.locationNameHolder
            locationTV.setBackground(locationBG)
            binding.searchIcon.setVisibility(View.VISIBLE)
        }

        // setup refresh listener which triggers new data loading
        binding.refreshLayout.setOnRefreshListener(this)

        // Cached data is rendered at once, so the screen is filled before the view model delivers
        // anything; the view model's fetch then fills the bound fields.
        Weather.weatherDataModel?.let{updateUI(it)}
        // The fetch result arrives through the observer registered above, not through a return
        // value.
        viewModel.getWeather()
        try{
        // A null config becomes "", which JSONObject rejects with JSONException; the catch below
        // then hides the alert button.
        val pushConfigJson = JSONObject(AppConfig.getPushNotificationConfig() ?: "")
        val value: String = pushConfigJson.optString("weatherAlert")
        // The button shows only when "weatherAlert" equals "1", ignoring case, and the places key
        // is present. For example, {"weatherAlert":"1"} with a key gives VISIBLE, while "0" or a
        // missing entry gives GONE.
        if (TextUtils.isEmpty(value) || !value.equals("1", true) || TextUtils.isEmpty(resources.getString(R.string.google_places_api_key))) {
            binding.manageWeatherAlert.visibility = View.GONE
        } else {
            binding.manageWeatherAlert.visibility = View.VISIBLE
        }
    } catch (e: JSONException) {
        e.printStackTrace()
        binding.manageWeatherAlert.visibility = View.GONE
    }
        return binding.root
    }
    override fun onResume() {
        // Reads the cached model rather than the live data, because onActivityResult only flags
        // the redraw.
        if (isUiRefreshNeeded) {
            updateUI(Weather.weatherDataModel!!)
            isUiRefreshNeeded = false
        }
        super.onResume()
    }

    /**
     * Not an override: the host activity must route its back presses here for full-screen exit to
     * work.
     */
    fun onBackPressed() {
        if (isFullScreen) {
            toggleFullScreen()
        } else {
            activity?.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        if (inlineVideoPlayer != null) {
            inlineVideoPlayer?.resumeVideo()
        }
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
        inlineVideoPlayer?.pauseVideo()
        inlineVideoPlayer?.onDestroy()
        super.onDestroy()
    }

    /**
     * Only one ad view is kept. Earlier views are removed before the new one is added and the
     * container shown; errors are printed and not rethrown.
     */
    override fun onBannerAdReceived(view: View) {
        try {
            binding.weatherAdContainer.removeAllViews()
            binding.weatherAdContainer.addView(view)
            binding.weatherAdContainer.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The expanded state lives in the button label: only a label that trims to exactly "View More"
     * counts as collapsed. Pressing it expands the hourly list to every day and swaps the label
     * for the view-less text; otherwise the list shrinks back to the first day.
     */
    override fun onViewMoreClicked(btn: View) {
        if (btn is AppCompatButton) {
            val button: AppCompatButton = btn
            val buttonText = button.text
            val btnText = buttonText.trim()
            val viewMoreText = "View More"
            val equals = btnText == viewMoreText
            if (equals) {
                if (hourlyForecastRecyclerView.getAdapter() != null) {
                    (hourlyForecastRecyclerView.getAdapter() as HourlyForecastAdapter?)?.adaptRecyclerView(false)
                }
                button.text = resources.getString(R.string.viewLessButtonText)
            } else {
                if (hourlyForecastRecyclerView.getAdapter() != null) {
                    (hourlyForecastRecyclerView.getAdapter() as HourlyForecastAdapter?)?.adaptRecyclerView(true)
                }
                button.text = resources.getString(R.string.viewMoreButtonText)
                // After the list shrinks, the scroller moves to the button's own coordinates, so
                // the view stays on the button instead of far below it.
                var x =
                    binding.viewMoreBtn.getX()
                var y =
                    binding.viewMoreBtn.getY()
                binding.scroller.smoothScrollTo(
                    x.toInt(),
                    y.toInt()
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //Handle the location change
        if (requestCode == 7 && resultCode == ChangeLocationActivity.RESULT_LOCATION_CHANGED) {
            isUiRefreshNeeded = true;
            viewModel.weatherDataModelLive.postValue(Weather.weatherDataModel)
        } else if (requestCode == Utils.NOTIFICATION_SYSTEM_SCREEN_REQUEST && isPushEnabled()) {
            val bottomSheetDialog: NotificationBottomSheetDialog = NotificationBottomSheetDialog()
            activity?.supportFragmentManager?.let { bottomSheetDialog.show(it, bottomSheetDialog.tag) }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Needs both the places key and a network connection; otherwise the tap does nothing. It
     * starts ChangeLocationActivity for a result and logs the click with the paper name and
     * platform.
     */
    override fun onSearchLocationClicked() {
        if (TextUtils.isEmpty(resources.getString(R.string.google_places_api_key)) === false
            && NetworkHelper.isNetworkConnected(context, true)
        ) {
            val locationTrackerIntent = Intent(context, ChangeLocationActivity::class.java)
            startActivityForResult(locationTrackerIntent, 7)
            FBAnalytics.logEvent(
                FBAnalytics.EventBuilder("WeatherLocationClicked")
                    .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                    .add(FBAnalytics.Param.PLATFORM, resources.getString(R.string.platform))
                    .build()
            )
        }
    }

    /**
     * Without a network, the spinner is stopped here and a snackbar explains why. With a network,
     * the spinner keeps running until updateUI's finally block clears it.
     */
    override fun onRefresh() {
        val networkAvailaible = NetworkHelper.isNetworkConnected(context, false)

        if (!networkAvailaible) { // no network connection
            binding.refreshLayout.setRefreshing(false)
            showSnackBar("Cannot connect to internet. Please try again later...")
        } else {
            binding.playIcon.visibility = View.VISIBLE// start loading data only with available network
            // The inline player is released before new data arrives.
            inlineVideoPlayer?.onDestroy()
            viewModel.getWeather()

        }
    }
    /**
     * The video gets a pre-roll section built from the station forecast's VAST URL, layered over
     * the current section's pre-roll JSON.
     */
    private fun playVideo(vdoUrl: String, imgUrl: String) {
        val contentItem: ContentTable.ContentItem = ContentTable.ContentItem()
        contentItem.setUrl(vdoUrl)
        contentItem.title = resources.getString(R.string.video_forecast_title)
        VideoPlayerActivity.startActivity(
            context,
            5,
            contentItem,
            constructSectionWithPrerolls(
                Weather.weatherDataModel?.stationForecast?.videoForecastVastUrl
            )
        )
    }

    private fun toggleFullScreen() {
        if (!isFullScreen) {
            enterFullScreen()
        } else {
            exitFullScreen()
        }
    }

    /**
     * The player is removed from its inline parent first, because a view with a parent cannot be
     * added to another one. Header and scroll content are hidden, and phones are forced to
     * landscape.
     */
    private fun enterFullScreen() {
        binding.weatherHeader.setVisibility(View.GONE)
        binding.refreshLayout.setVisibility(View.GONE)
        binding.videoForecastLayout.removeView(vdoPlayer)
        binding.fullScreenplayerHolder.addView(vdoPlayer)
        if (MFApp.isPhone())
            activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        isFullScreen = true
    }

    /**
     * Undoes enterFullScreen in the same order: content back, player returned inline, phones back
     * to portrait.
     */
    private fun exitFullScreen() {
        binding.weatherHeader.setVisibility(View.VISIBLE)
        binding.refreshLayout.setVisibility(View.VISIBLE)
        binding.fullScreenplayerHolder.removeView(vdoPlayer)
        binding.videoForecastLayout.addView(vdoPlayer)
        if (MFApp.isPhone())
            activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        isFullScreen = false
    }

    /**
     * The snackbar is anchored on the root constraint view, with a maroon background and white
     * text found through the material snackbar_text id.
     */
    private fun showSnackBar(message: String) {
        val view: View = binding.parentConstraintView

        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        val snackBarView = snackbar.view

        snackBarView.setBackgroundColor(
            resources.getColor(
                R.color.maroon,
                context?.getTheme()
            )
        )

        val textView =
            snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView
        textView.setTextColor(
            resources.getColor(
                android.R.color.white,
                context?.getTheme()
            )
        )

        snackbar.show()
    }

    /**
     * A null link is ignored. The page title is the radar label's current text and the category is
     * "Weather".
     */
    override fun onRadarClick(link: String?) {
        if (link != null) {
            Utils.launchUrlInWebkit(
                context,
                link,
                binding.icontrolRadar.getText().toString(),
                "Weather"
            )
        }
    }

    /**
     * The doppler video plays with the radar's VAST URL as its pre-roll, by the same path as
     * playVideo.
     */
    override fun onDopplerClick(link: String?) {
        if (link != null) {
            val contentItem: ContentTable.ContentItem = ContentTable.ContentItem()
            contentItem.setUrl(link)
            contentItem.title = resources.getString(R.string.dual_doppler_title)
            VideoPlayerActivity.startActivity(
                context,
                5,
                contentItem,
                constructSectionWithPrerolls(
                    Weather.weatherDataModel?.radar?.videoVastURL
                )
            )
        }
    }

    override fun onVideoForecastClicked(stationForecast: StationForecast?) {
        // Plays only with a network, a station forecast and a video URL. A missing thumbnail
        // becomes "".
        if (NetworkHelper.isNetworkConnected(context, true)) {
            if (stationForecast != null) {
                val videoForecastUrl = stationForecast.videoForecastUrl
                if (videoForecastUrl != null) {
                    var imgUrl = ""
                    if (!TextUtils.isEmpty(stationForecast.videoForecastThumbnailUrl)) {
                        imgUrl = stationForecast.videoForecastThumbnailUrl!!
                    }
                    playVideo(videoForecastUrl, imgUrl)
                }
            }
        }
    }

    override fun onMapCenterClick(link: String?) {
        if (link != null) {
            Utils.launchUrlInWebkit(context, link, "Map Center", "Weather")
        }
    }

    override fun onNotificationBellIconClick() {
        handleAlertsBellClick()
    }

    override fun onDoneButtonClicked() {
    }

    /**
     * These three hooks are called by the adapters' init blocks and by updateUI with View
     * visibility constants.
     */
    override fun onHandleVisibilityOfViewMoreButton(visible: Int) {
        binding.viewMoreBtn.setVisibility(visible)
    }

    override fun onHandleVisibilityOfWeeklyForecast(visible: Int) {
        binding.weeklyForecastContainer.visibility = visible
        binding.secondDivider.visibility = visible
    }

    override fun onHandleVisibilityOfHourlyForecast(visible: Int) {
        binding.hourlyForecastContainer.visibility = visible
    }
    /**
     * On Android 13 (Tiramisu) and above, the system's per-app notification switch decides. Older
     * versions use the flag kept by WhizFCMInterface.
     */
    private fun isPushEnabled(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)  {
            val nm = activity?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.areNotificationsEnabled()
        } else WhizFCMInterface.isPushEnabled(context)
    }
    /**
     * With push enabled, the alerts sheet opens and the click is logged. Otherwise a dialog asks
     * for permission: on Android 13 and above its ALLOW button opens the system notification
     * settings, while on older versions ALLOW turns push on in the app and opens the sheet
     * straight away.
     */
    private fun handleAlertsBellClick() {
        if (isPushEnabled()) {
            val bottomSheetDialog = NotificationBottomSheetDialog()
            activity?.supportFragmentManager?.let { bottomSheetDialog.show(it, bottomSheetDialog.tag) }
            FBAnalytics.logEvent(
                FBAnalytics.EventBuilder("ManageWeatherAlertsClicked")
                    .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                    .add(FBAnalytics.Param.PLATFORM, resources.getString(R.string.platform))
                    .build()
            )
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Utils.showDialog(activity,
                        "Enable Push Notification",
                        "Please allow us to send you the push notifications in order to receive severe weather alerts.",
                        "ALLOW",
                        "CANCEL",
                        { Utils.openSystemNotificationSettings(context)},
                        { }
                    )
            } else {
                Utils.showDialog(activity,
                    "Enable Push Notification",
                    "Please allow us to send you the push notifications in order to receive severe weather alerts.",
                    "ALLOW",
                    "CANCEL",
                    {
                        FCMTopicManager.enablePush(true)
                        WhizFCMInterface.setPushEnabled(activity, true)
                        val bottomSheetDialog = NotificationBottomSheetDialog()
                        activity?.supportFragmentManager?.let { bottomSheetDialog.show(it, bottomSheetDialog.tag) }
                        FBAnalytics.logEvent(
                            FBAnalytics.EventBuilder("ManageWeatherAlertsClicked")
                                .add(FBAnalytics.Param.SELECTED_LOCATION, AppConfig.getPaperName())
                                .add(FBAnalytics.Param.PLATFORM, resources.getString(R.string.platform))
                                .build()
                        )
                    },
                    {}
                )
            }
        }
    }
    /**
     * runOnUiThread makes the update safe to call from any thread; with no activity attached,
     * nothing runs. A non-empty weekly forecast decides between the full page and the empty-state
     * views.
     */
    private fun updateUI(weatherData: WeatherDataModel) {
         activity?.runOnUiThread {
            try {
                var weekForecast = weatherData.weeklyForecast
                if (weekForecast?.isNotEmpty() == true) {
                    binding.refreshLayout.setVisibility(View.VISIBLE)
                    binding.groupOfEmptyViews.setVisibility(View.GONE)
                    binding.mainProgress.setVisibility(View.VISIBLE)
                    // Location character limit: 33 on phones, 40 otherwise. A 45-character city on
                    // a phone keeps its first 30 characters plus "...", exactly 33.
                    var locationLength = if (MFApp.isPhone()) 33 else 40
                    var location = weatherData.currentCondition?.city
                    location = validateString(location)
                    var truncatedLocationName = truncateString(location, locationLength)
                    var truncatedLocationNameString = SpannableString(truncatedLocationName)
                    // The empty URLSpan gives the name link styling; the white color span set
                    // after it fixes the text color.
                    truncatedLocationNameString.setSpan(
                        URLSpan(""), 0, truncatedLocationNameString.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    truncatedLocationNameString.setSpan(
                        ForegroundColorSpan(Color.WHITE), 0,
                        truncatedLocationNameString.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    binding.location.setText(
                        truncatedLocationNameString,
                        TextView.BufferType.SPANNABLE
                    )

                    // New adapters are built on every update, and their init blocks report
                    // visibility themselves. The explicit calls below also cover a null list,
                    // where let yields a null adapter.
                    hourlyForecastRecyclerView.adapter =
                        weatherData.hourlyForecast?.let { HourlyForecastAdapter(it, context@ this) }
                    if (weatherData.hourlyForecast.isNullOrEmpty()) onHandleVisibilityOfHourlyForecast(View.GONE) else onHandleVisibilityOfHourlyForecast(
                        View.VISIBLE
                    )


                    weeklyForecastRecyclerView.adapter =
                        weatherData.weeklyForecast?.let { WeeklyForecastAdapter(context@ this, it, context@ this) }
                    if (weatherData.weeklyForecast.isNullOrEmpty()) onHandleVisibilityOfWeeklyForecast(View.GONE) else onHandleVisibilityOfWeeklyForecast(
                        View.VISIBLE
                    )
                    var forecastDesc: String? = weatherData.currentCondition?.weatherDescShort
                    forecastDesc = validateString(forecastDesc)
                    // Sixteen characters at most: "Partly Cloudy With Showers" becomes "Partly
                    // Cloudy...".
                    val truncatedForecastDesc: String? = truncateString(forecastDesc, 16)
                    binding.description.setText(truncatedForecastDesc)

                    val stationForecast = weatherData.stationForecast
                    // The play icon gets a click handler here only when there is no thumbnail URL;
                    // the handler reads the station forecast of the same weatherData.
                    if (TextUtils.isEmpty(stationForecast?.videoForecastThumbnailUrl)) {
                        binding.playIcon.setOnClickListener {
                            val stationForecast = weatherData.stationForecast
                            if (stationForecast != null) {
                                onVideoForecastClicked(stationForecast)
                            }
                        }

                    }
                    // Each of the three radar links shows "Click here" text when its thumbnail URL
                    // is empty, and otherwise hides the text while the image preloads, falling
                    // back to the text if loading fails.
                    setUpdateTextIfImageFails(
                        binding.icontrolRadarHyperlink,
                        weatherData.radar?.radarThumbnailUrl
                    )
                    setUpdateTextIfImageFails(
                        binding.dopplerTitleHyperlink,
                        weatherData.radar?.videoThumbnailURL
                    )
                    setUpdateTextIfImageFails(
                        binding.mapCenterHyperlink,
                        weatherData.radar?.mapsThumbnailUrl
                    )
                    // The ad unit is read from the cached Weather.weatherDataModel, not from the
                    // weatherData argument. It is stored as "dfp_code_sold" in the section's
                    // banner JSON, keeping the other keys, and a section is created when none
                    // exists.
                    if (!TextUtils.isEmpty(Weather.weatherDataModel?.bannerAdUnit)) {
                        if (section != null) {
                            if (!TextUtils.isEmpty(section!!.mBannerAdJson)) {
                                // Banner JSON that does not parse throws JSONException. The outer
                                // catch prints it, which skips the ad request below.
                                val bannerJsonObject = JSONObject(section!!.mBannerAdJson)
                                bannerJsonObject.put(
                                    "dfp_code_sold",
                                    Weather.weatherDataModel?.bannerAdUnit
                                );
                                section!!.mBannerAdJson = bannerJsonObject.toString();
                            } else {
                                val bannerJsonObject = JSONObject()
                                bannerJsonObject.put(
                                    "dfp_code_sold",
                                    Weather.weatherDataModel?.bannerAdUnit
                                );
                                section!!.mBannerAdJson = bannerJsonObject.toString();
                            }
                        } else {
                            section = SectionHandler.NewsSection()
                            val bannerJsonObject = JSONObject()
                            bannerJsonObject.put(
                                "dfp_code_sold",
                                Weather.weatherDataModel?.bannerAdUnit
                            );
                            section!!.mBannerAdJson = bannerJsonObject.toString();
                        }
                    }
                    // Runs on every successful update, with or without an ad unit. This fragment
                    // is the listener, so a loaded ad comes back through onBannerAdReceived.
                    AdUtils.initBannerAdWaterFall(context, section, this, true)

                } else {
                    binding.refreshLayout.setVisibility(View.GONE)
                    binding.groupOfEmptyViews.setVisibility(View.VISIBLE)
                    binding.parentConstraintView.isClickable = true;
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            } finally {
                // The finally block runs after both branches and after a caught exception, so the
                // spinner and progress bar never stay on.
                binding.refreshLayout.isRefreshing = false
                binding.mainProgress.visibility = View.GONE
                binding.executePendingBindings()
            }
        }
    }
    /**
     * Null gives "". A string longer than length keeps its first length - 3 characters plus "...",
     * so the result is exactly length long: "Thunderstorms Likely" with 16 gives
     * "Thunderstorms...".
     */
    private fun truncateString(forecastDesc: String?, length: Int): String {
        if (forecastDesc == null)
            return ""
        if (forecastDesc.length > length){
            var truncatedString = forecastDesc.substring(0, length - 3)
            return truncatedString.plus("...")
        } else {
            return forecastDesc
        }
    }

    /**
     * Public and callable with any TextView. preload() only fetches the image into Glide's cache
     * without a target view; the listener exists to catch failure, which re-enters this method
     * with null to switch to text mode.
     */
    fun setUpdateTextIfImageFails(view: TextView, url: String?) {
        if (TextUtils.isEmpty(url)) {
            var spanString: SpannableString = SpannableString("Click here");
            spanString.setSpan(
                URLSpan(""), 0, spanString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            spanString.setSpan(
                ForegroundColorSpan(Color.WHITE), 0,
                spanString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view.setText(spanString);
            view.visibility = View.VISIBLE;
            // The doppler link loses its play icon when there is no thumbnail to play from.
            if (view.id == R.id.doppler_title_hyperlink) {
                binding.playIconDoppler.visibility = View.GONE
            }
        } else {
            view.visibility = View.GONE;
            Glide.with(MFApp.getContext())
                .load(url)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Falls back to the text link when the thumbnail can't be loaded
                        setUpdateTextIfImageFails(view, null)
                        // Returning false from both callbacks leaves Glide's own handling of the
                        // request in place.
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
                })
                .preload()
        }
    }

    /**
     * With a non-empty pre-roll, the result is a new section whose pre-roll JSON is the current
     * section's, or an empty object, with "google_code" set or overwritten. For example, {"a":1}
     * and "x" give {"a":1,"google_code":"x"}. Without a pre-roll the current section is returned
     * as is, which may be null; a parse error returns null.
     */
    private fun constructSectionWithPrerolls(preroll: String?): SectionHandler.NewsSection? {
        try {
            // The new section carries only mPrerollAdUrl; no other field of the current section is
            // copied into it.
            val prerollSection = SectionHandler.NewsSection()
            if (!TextUtils.isEmpty(preroll)) {
                if (section != null) {
                    val prerollJsonObject: JSONObject
                    if (!TextUtils.isEmpty(section?.mPrerollAdUrl)) {
                        prerollJsonObject = JSONObject(section?.mPrerollAdUrl)
                    } else {
                        prerollJsonObject = JSONObject()
                    }
                    prerollJsonObject.put("google_code", preroll)
                    prerollSection.mPrerollAdUrl = prerollJsonObject.toString()
                } else {
                    val prerollJsonObject = JSONObject()
                    prerollJsonObject.put("google_code", preroll)
                    prerollSection.mPrerollAdUrl = prerollJsonObject.toString()
                }
                return prerollSection
            }
            return section
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


    /**
     * Splits the hourly rows into the leading run that shares the first row's date and everything
     * after it. Only the first group shows until adaptRecyclerView expands the list.
     */
    private class HourlyForecastAdapter(
        var data: List<HourlyForecast>,
        var callback: DataBindingCallback
    ) :
        RecyclerView.Adapter<HourlyForecastAdapter.ViewHolder>() {
        /**
         * Both lists are filled once in init and reused by adaptRecyclerView.
         */
        var currentDayList: ArrayList<HourlyForecast> = ArrayList<HourlyForecast>()
        var restDayList: ArrayList<HourlyForecast> = ArrayList<HourlyForecast>()
        /**
         * Becomes true at the first row whose date differs. From then on, every row goes to
         * restDayList even if its date matches again.
         */
        var isTodayDone: Boolean = false
        init {
            if (data.isEmpty()) {
                callback.onHandleVisibilityOfHourlyForecast(View.GONE)
            } else callback.onHandleVisibilityOfHourlyForecast(View.VISIBLE)
            // A row belongs to the first day when the lowercased first date starts with its
            // lowercased date. Rows with a null date are dropped. Example: dates Mon, Mon, Tue,
            // Tue give two current rows and two rest rows.
            val todayDate: String = if (data.size > 0) validateString(data[0].date) else "-"
            for (i in data.indices) {
                val date = data[i].date
                if (date != null) {
                    if (todayDate.lowercase()
                            .startsWith(date.lowercase()) && !isTodayDone
                    ) {
                        currentDayList.add(data[i])
                    } else {
                        isTodayDone = true
                        restDayList.add(data[i])
                    }
                }
            }
            // The shown list is the first day's rows, or the remaining rows when no first-day row
            // exists. dayText follows whichever list is shown.
            if (currentDayList.size > 0) {
                dayText.value = validateString(currentDayList.get(0).date)
                data = currentDayList
            } else {
                if (restDayList.size > 0) {
                    dayText.value = validateString(restDayList.get(0).date)
                    data = restDayList

                }
            }
            // The view-more button makes sense only when both lists hold rows, since only then
            // does expanding change anything.
            if (restDayList.size <= 0) {
                callback.onHandleVisibilityOfViewMoreButton(View.GONE)
            } else if (currentDayList.size <= 0) {
                callback.onHandleVisibilityOfViewMoreButton(View.GONE)
            } else callback.onHandleVisibilityOfViewMoreButton(View.VISIBLE)
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val hour: TextView = itemView.findViewById(R.id.week_weather_condition)
            val weatherCondition: ImageView = itemView.findViewById(R.id.week_day)
            val temp: TextView = itemView.findViewById(R.id.hour_temp)
            val prec: TextView = itemView.findViewById(R.id.min_max_temp)
            val wind: TextView = itemView.findViewById(R.id.week_precip)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.hourly_forecast, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Missing values show "-" with no unit. Otherwise temperature gains "°" and
            // precipitation " %".
            holder.hour.text = validateString(data.get(position).hourDisplay)
            Glide.with(MFApp.getContext())
                .load(data.get(position).weatherIconURL)
                .into(holder.weatherCondition)
            var temp = validateString(data.get(position).temperature)
            if (temp == "-") {
                holder.temp.text = temp
            } else {
                holder.temp.text = "%s°".format(validateString(data.get(position).temperature))
            }
            var prec = validateString((data.get(position).precipChance))
            if (prec ==  "-") {
                holder.prec.text = prec
            } else {
                holder.prec.text = validateString(data.get(position).precipChance) + " %"
            }
            // Speed and direction are joined with a space and capped at 12 characters: "10" and
            // "NNW" give "10 NNW", and "120 Northwest" gives "120 North...".
            var wind = truncateString(
                validateString(data.get(position).windSpeed) + " " + validateString(
                    data.get(position).windDirection
                ), 12
            )
            holder.wind.text = wind

            // A day header with column titles shows on the first row and wherever the date changes
            // from the row above. Once expanded, each day therefore starts with its own header.
            if (position == 0) {
                setVisibilityOfHeaderElements(holder, View.VISIBLE)
                holder.itemView.findViewById<TextView>(R.id.week_weather_condition_title).setText(
                    validateString(
                        data.get(position).date
                    )
                )
            } else if (data.get(position).date != data.get(position - 1).date) {
                setVisibilityOfHeaderElements(holder, View.VISIBLE)
                holder.itemView.findViewById<TextView>(R.id.week_weather_condition_title).setText(
                    validateString(
                        data.get(position).date
                    )
                )
            } else {
                // Rows are recycled, so headers must be hidden explicitly on rows inside a day
                // group.
                setVisibilityOfHeaderElements(holder, View.GONE)
            }
        }

        private fun truncateString(forecastDesc: String?, length: Int): String {
            if (forecastDesc == null)
                return ""
            if (forecastDesc.length > length){
                var truncatedString = forecastDesc.substring(0, length - 3)
                return truncatedString.plus("...")
            } else {
                return forecastDesc
            }
        }

        /**
         * Does nothing unless both groups hold rows. shrink = false shows the first day followed
         * by the rest; shrink = true goes back to the first day only, and the whole list is
         * redrawn.
         */
        fun adaptRecyclerView(shrink: Boolean) {
            if (restDayList.size <= 0 || currentDayList.size <= 0) {
                return
            }
            if (!shrink) {
                val combindlist: ArrayList<HourlyForecast> = ArrayList<HourlyForecast>()
                combindlist.addAll(currentDayList)
                combindlist.addAll(restDayList)
                data = combindlist
                notifyDataSetChanged()
            } else {
                data = currentDayList
                notifyDataSetChanged()
            }
        }

        /**
         * Shows or hides the header elements inside one row's item view, found by id.
         */
        fun setVisibilityOfHeaderElements(view: ViewHolder, visibility: Int) {
            view.itemView.findViewById<TextView>(R.id.week_weather_condition_title)
                .setVisibility(visibility)
            view.itemView.findViewById<TextView>(R.id.hour_temp_title).setVisibility(visibility)
            view.itemView.findViewById<TextView>(R.id.week_precip_title).setVisibility(visibility)
            view.itemView.findViewById<TextView>(R.id.week_wind_title).setVisibility(visibility)
            view.itemView.findViewById<View>(R.id.first_divider).setVisibility(visibility)

        }
    }

    /**
     * One row per day with an expandable detail area; the fragment is passed in as context for
     * string resources.
     */
    private class WeeklyForecastAdapter(
        val context: WeatherFragment,
        val data: List<WeeklyForecast>,
        val callback:DataBindingCallback
    ) :
        RecyclerView.Adapter<WeeklyForecastAdapter.ViewHolder>() {

        init {
            if (data.isEmpty()){
                callback.onHandleVisibilityOfWeeklyForecast(View.GONE)
            } else callback.onHandleVisibilityOfWeeklyForecast(View.VISIBLE)


        }


        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val weekWeatherCondition: ImageView = itemView.findViewById(R.id.week_weather_condition)
            val weekDay: TextView = itemView.findViewById(R.id.week_day)
            val weekDayDiscription: TextView = itemView.findViewById(R.id.week_day_discription)
            val minMaxTemp: TextView = itemView.findViewById(R.id.min_max_temp)
            val weekPrecip: TextView = itemView.findViewById(R.id.week_precip)
            val downArrow: ImageView = itemView.findViewById(R.id.down_arrow)
            val detailedWeatehr: ConstraintLayout = itemView.findViewById(R.id.weather_details)
            val forecast: TextView = itemView.findViewById(R.id.forecast)
            val overnight: TextView = itemView.findViewById(R.id.overnight)
            val sunrise: TextView = itemView.findViewById(R.id.sunrise)
            val sunset: TextView = itemView.findViewById(R.id.sunset)

        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.weekly_forecast, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return data.size
        }
        /**
         * -1 means no row is expanded, so at most one row is open at any time.
         */
        var mExpandedPosition = -1

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            Glide.with(MFApp.getContext())
                .load(data.get(position).weatherIconURL)
                .into(holder.weekWeatherCondition)
            holder.weekDay.text = validateString(data.get(position).date)
            holder.weekDayDiscription.text =
                validateString(truncateString(data.get(position).weatherDescShort, 17))
            // Each temperature is "-" or gains "°", then both are formatted high first through
            // dataWithForwardSlash.
            var maxTemp = validateString(data.get(position).tempMaxF)
            var minTemp = validateString(data.get(position).tempMinF)
            if (maxTemp !=  "-") maxTemp = "%s°".format(validateString(data.get(position).tempMaxF))
            if (minTemp !=  "-") minTemp = "%s°".format(validateString(data.get(position).tempMinF))
            var string = context.resources.getString(R.string.dataWithForwardSlash, maxTemp, minTemp )
            // When the formatted pair trims to exactly "-/-", a single "-" is shown instead.
            if (string.trim() == "-/-") string = "-"
            holder.minMaxTemp.text = string
            var prec = validateString((data.get(position).precipChance))
            // Here the unit is joined without a space, so "40" becomes "40%"; the hourly rows use
            // " %".
            if (prec != "-") prec += "%"
            holder.weekPrecip.setText(prec)
            // With neither a long nor an overnight description there is nothing to expand. The
            // arrow becomes INVISIBLE, keeping its space in the row, and the details are hidden.
            if (TextUtils.isEmpty(data.get(position).weatherDescLong) && TextUtils.isEmpty(
                    data.get(
                        position
                    ).weatherDescOvernight
                )
            ) {
                holder.downArrow.visibility = View.INVISIBLE
                holder.detailedWeatehr.visibility = View.GONE
            } else {
                holder.downArrow.visibility = View.VISIBLE
                holder.forecast.text = validateString(data.get(position).weatherDescLong)
                holder.overnight.text = validateString((data.get(position).weatherDescOvernight))
                holder.sunrise.text = "Sunrise: " + validateString((data.get(position).sunrise))
                holder.sunset.text = "Sunset: " + validateString((data.get(position).sunset))

                // isExpanded is captured at bind time. A tap closes this row if it was open and
                // otherwise opens it; the previously open row is also redrawn so it closes.
                // Example: row 2 open, tap row 4, giving mExpandedPosition 4 and redraws of rows 2
                // and 4.
                val isExpanded: Boolean = position == mExpandedPosition
                holder.detailedWeatehr.setVisibility(if (isExpanded) View.VISIBLE else View.GONE);
                holder.downArrow.setImageDrawable(
                    if (isExpanded) AppCompatResources.getDrawable(
                        holder.weekDay.context,
                        R.drawable.baseline_keyboard_arrow_up_24
                    ) else
                        AppCompatResources.getDrawable(
                            holder.weekDay.context,
                            R.drawable.baseline_keyboard_arrow_down_24
                        )
                )
                holder.detailedWeatehr.isActivated = isExpanded;
                holder.downArrow.setOnClickListener(View.OnClickListener {
                    val previousExpanded = mExpandedPosition
                    mExpandedPosition = if (isExpanded) -1 else position
                    if (previousExpanded >= 0 && previousExpanded != position) notifyItemChanged(previousExpanded)
                    notifyItemChanged(position);
                })
            }
        }
        /**
         * Same rule as the fragment's truncateString; descriptions are capped at 17 characters.
         */
        private fun truncateString(forecastDesc: String?, length: Int): String {
            if (forecastDesc == null)
                return ""
            if (forecastDesc.length > length){
                var truncatedString = forecastDesc.substring(0, length - 3)
                return truncatedString.plus("...")
            } else {
                return forecastDesc
            }
        }
    }
}

// Binding adapters of the weather page (activity_weather), called by its generated binding for
// WeatherFragment and WeatherActivity alike. A missing value shows as "-".

@BindingAdapter("loadImage")
fun loadImage(view: AppCompatImageView, url: String?) {
    // An empty URL clears the image, so a rebound view does not keep an earlier picture.
    if (url.isNullOrEmpty()) {
        view.setImageDrawable(null)
    } else {
        Glide.with(view.context).load(url).into(view)
    }
}

@BindingAdapter("loadRadarImage")
fun loadRadarImage(view: AppCompatImageView, url: String?) {
    if (url.isNullOrEmpty()) {
        view.setImageDrawable(null)
    } else {
        // centerCrop fills the radar view, cropping the edges instead of leaving bands.
        Glide.with(view.context).load(url).centerCrop().into(view)
    }
}

/** The radar block shows while there is a radar picture. */
@BindingAdapter("radarHolder")
fun radarHolder(view: ConstraintLayout, radarThumbnailUrl: String?) {
    view.visibility = if (radarThumbnailUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/** A block (or its divider) shows only when the link it opens is there. */
@BindingAdapter("visibilityOfContainer")
fun setVisibilityOfContainer(view: View, link: String?) {
    view.visibility = if (link.isNullOrEmpty()) View.GONE else View.VISIBLE
}

@BindingAdapter("detailedForecastText")
fun setDetailedForecastText(view: AppCompatTextView, detail: String?) {
    // HTML tags are stripped before display; a missing detail shows as empty text rather than "-".
    view.text = if (detail.isNullOrEmpty()) "" else Utils.stripHTMLTags(detail)
}

@BindingAdapter("detailedForecastVisibility")
fun setDetailedForecastVisibility(view: AppCompatTextView, detail: String?) {
    // The same detail string drives both the text and the visibility adapters, so empty text never
    // shows as an empty block.
    view.visibility = if (detail.isNullOrEmpty()) View.GONE else View.VISIBLE
}

@BindingAdapter("temperature")
fun setTemperature(view: AppCompatTextView, temperature: String?) {
    view.text = withUnit(temperature, "°")
}

@BindingAdapter("feelsLike")
fun setFeelsLike(view: AppCompatTextView, feelsLike: String?) {
    // A missing value reads "Feels like -".
    view.text = "Feels like " + withUnit(feelsLike, "°")
}

/** High first, as the week's rows show it: "70° / 50°". */
@BindingAdapter("lowTemperature", "highTemperature")
fun setMinMax(view: AppCompatTextView, low: String?, high: String?) {
    // Each side gains "°" separately, so a missing side stays "-" inside the pair.
    view.text = view.context.getString(R.string.dataWithForwardSlash, withUnit(high, "°"), withUnit(low, "°"))
}

@BindingAdapter("humidity")
fun setHumidity(view: AppCompatTextView, humidity: String?) {
    view.text = withUnit(humidity, "%")
}

@BindingAdapter("precipitation")
fun setPrecipitation(view: AppCompatTextView, chance: String?) {
    view.text = withUnit(chance, "%")
}

@BindingAdapter("pressure")
fun setPressure(view: AppCompatTextView, pressure: String?) {
    // Pressure and wind direction are shown without a unit; only missing values change, to "-".
    view.text = WeatherFragment.validateString(pressure)
}

@BindingAdapter("windDirection")
fun seWindDirection(view: AppCompatTextView, direction: String?) {
    view.text = WeatherFragment.validateString(direction)
}

@BindingAdapter("windSpeed")
fun seWindSpeed(view: AppCompatTextView, milesPerHour: String?) {
    // The unit check trims " mph" to "mph", so "10" becomes "10 mph" and "10 mph" stays unchanged.
    view.text = withUnit(milesPerHour, " mph")
}

/** "72" with "°" gives "72°"; a missing value stays "-", and a value that ends in the unit keeps it once. */
internal fun withUnit(value: String?, unit: String): String {
    val text = WeatherFragment.validateString(value)
    // Compares against the trimmed unit. For example, "50%" with "%" stays "50%", and "50" becomes
    // "50%".
    return if (text == "-" || text.endsWith(unit.trim())) text else text + unit
}
