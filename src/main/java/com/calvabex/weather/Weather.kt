/*
 * Keeps the app's weather state in one singleton: the current WeatherDataModel, the time it was
 * last drawn and a list of update listeners. setWeather with a forcefully flag decides between
 * redrawing cached data and starting a fetch task. setWeather with a bitmap draws the model into a
 * SectionFrontActivity header and stamps lastUpdated, which gates the next fetch. The click
 * methods send a tap either to the scheme URL handler or to the detail page, shown as a fragment
 * inside SectionFrontActivity or as WeatherActivity elsewhere. openSybeMex checks location access
 * and then loads the matching section in its tab.
 */
package com.calvabex.weather

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.calvabex.activity.SectionFrontActivity
import com.calvabex.activity.WeatherActivity
import com.calvabex.adapter.MyHomeSectionAdapter
import com.calvabex.alerttable.AlertTableItem
import com.calvabex.appwidget.WeatherWidgetOnClickReceiver
import com.calvabex.fragments.WeatherFragment
import com.calvabex.mflib_common.R
import com.calvabex.model.WeatherDataModel
import com.calvabex.network.NetworkHelper
import com.calvabex.presenter.WeatherModelUpdateListener
import com.calvabex.pushnotification.SchemeUrlHandler
import com.calvabex.ui.UIUtils
import com.calvabex.utils.AppConfig
import com.calvabex.utils.MFApp
import com.calvabex.utils.SectionHandler
import com.calvabex.utils.Utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

object Weather {

    /**
     * Freshness window in milliseconds: 1000 * 60 * 5 = 300000, so a draw is reused for five
     * minutes.
     */
    const val UPDATE_INTERVAL = 1000 * 60 * 5
    /**
     * Created on the first registration and null until then.
     */
    private var weatherModelUpdateListeners:ArrayList<WeatherModelUpdateListener>? = null

    interface OnWeatherLoadedListner {
        fun onWeatherLoaded( weatherInfo: WeatherDataModel);
        fun onErrorInWeatherLoad()
    }

    /**
     * Shared current model, replaced by the response callback and by setWeather(weather), and read
     * by the drawing and click methods.
     */
    var weatherDataModel  = WeatherDataModel()

    /**
     * Epoch milliseconds of the last complete draw; 0 means nothing has been drawn yet, which
     * forces a fetch.
     */
    var lastUpdated: Long = 0
    /**
     * Adapter whose updateWeatherUI runs after each parsed response; null when none is registered.
     */
    var weatehrSection: MyHomeSectionAdapter? = null
    /**
     * The result reaches the given listener through WeatherImmediateListener; an exception thrown
     * while starting the request is only printed, so the listener is never called in that case.
     */
    fun getWeatherImmediate(weatherUrl: String?, onWeatherLoadedListner: OnWeatherLoadedListner?) {
        Log.d("MFDEBUG", "${javaClass.simpleName}::getWeatherImmediate() $weatherUrl")
        try {
            NetworkHelper.getWeather(MFApp.getContext(), weatherUrl, ""
                    , WeatherImmediateListener(onWeatherLoadedListner))
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Each listener gets its own NotifyLocationChangedTask, and a failure to start one does not
     * stop the rest.
     */
    fun setNotifyLocationChanged(){
        weatherModelUpdateListeners?.forEach {
            try {
                NotifyLocationChangedTask(it).start()
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Listeners are called in registration order on the caller's thread; an exception from one is
     * printed and the loop goes on.
     */
    fun notifyWeatherDataReceived(weather:WeatherDataModel){
        weatherModelUpdateListeners?.forEach {
            try {
                it.onWeatherDataReceived(weather)
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Listeners are unique by equals, so registering one twice is a no-op and each is notified
     * once per event.
     */
    fun addWeatherModelUpdateListener(listener: WeatherModelUpdateListener){
        if (weatherModelUpdateListeners == null){
            weatherModelUpdateListeners = ArrayList(1)
        }else{
            for (registered in weatherModelUpdateListeners!!){
                if (registered == listener)
                    return
            }
            weatherModelUpdateListeners!!.ensureCapacity(weatherModelUpdateListeners!!.size + 1)
        }
        weatherModelUpdateListeners!!.add(listener)
    }

    fun removeWeatherModelUpdateListener(listener: WeatherModelUpdateListener){
        weatherModelUpdateListeners!!.remove(listener)
    }

    /**
     * Does nothing when the section front cannot show the widget. With forcefully false and the
     * last draw 100000 ms ago, 100000 < 300000, so the cached model is redrawn; at 400000 ms, or
     * with lastUpdated 0 or forcefully true, a SetWeatherTask starts.
     */
    fun setWeather(activityContext: Context, layoutResId: Int, forcefully:Boolean) {
        if(!UIUtils.canShowWeatherWidgetOnSectionFront(activityContext)){
            return
        }
        if(!forcefully && lastUpdated > 0 && Date().time - lastUpdated < UPDATE_INTERVAL) {
            setWeatherInfo(activityContext, weatherDataModel)
            return
        }
        SetWeatherTask(activityContext, layoutResId).start()
    }

    fun setWeatherInfo(activityContext: Context, weatherDataModel: WeatherDataModel?){
        SetWeatherInfoTask(weatherDataModel, activityContext).start()
    }

    /**
     * Draws the shared model, not a parameter. A bitmap replaces the weather image; without one
     * the image is hidden only when a real temperature exists, otherwise its visibility is left as
     * is. Blank or literal "null" strings count as missing, e.g. city "null" shows "-" and
     * temperature "21" shows "21°". Any exception, such as a null currentCondition or a
     * non-SectionFrontActivity activity, is printed and leaves lastUpdated unchanged.
     */
    @SuppressLint("RestrictedApi")
    fun setWeather(context: Context, activity: Activity, bmp: Bitmap?) {
        try {
            if (bmp != null) {
                val iv = activity.findViewById<ImageView>(R.id.weatherImage)
                val drawable = BitmapDrawable(context.resources, bmp)
                // Scales the bitmap to the screen density rather than its raw pixel size.
                drawable.setTargetDensity(context.resources.displayMetrics)
                iv.setImageDrawable(drawable)
                iv.visibility = View.VISIBLE
            }
            else if (!TextUtils.isEmpty(weatherDataModel.currentCondition!!.temperature)
                    && !(weatherDataModel.currentCondition!!.temperature!!.trim { it <= ' ' }.equals("null", ignoreCase = true))
            ) {
                activity.findViewById<View>(R.id.weatherImage).visibility = View.GONE
            }

            val cityTV = activity.findViewById<TextView>(R.id.cityName);
            if (!TextUtils.isEmpty(weatherDataModel.currentCondition!!.city) && !(weatherDataModel.currentCondition!!.city!!.trim { it <= ' ' }.equals("null", ignoreCase = true))) {
                cityTV.text = weatherDataModel.currentCondition!!.city
            } else {
                cityTV.text = "-"
            }
            cityTV.setTextColor(Color.BLACK)
            val temperatureTV = activity.findViewById<TextView>(R.id.temperature)
            if (!TextUtils.isEmpty(weatherDataModel.currentCondition!!.temperature)
                && !weatherDataModel.currentCondition!!.temperature!!.trim { it <= ' ' }.equals("null", ignoreCase = true))
                temperatureTV.text = weatherDataModel.currentCondition!!.temperature + "°"
            temperatureTV.setTextColor(Color.BLACK)



            // The panel is shown unless SybeMexLibraryInterface exists and its isBaronFragment
            // accepts the fragment now in sfListFragmentContainer.
            val fragment = (activity as SectionFrontActivity).supportFragmentManager.findFragmentById(R.id.sfListFragmentContainer)
            if(SybeMexLibraryInterface.getInstance() != null) {
                if (!SybeMexLibraryInterface.getInstance()!!.isBaronFragment(fragment))
                    activity.findViewById<View>(R.id.weatherLayout).visibility = View.VISIBLE
            }else {
                activity.findViewById<View>(R.id.weatherLayout).visibility = View.VISIBLE
            }

            // Stamped only after a complete draw, which opens the five-minute window checked by
            // setWeather with forcefully.
            lastUpdated = Date().time

            Log.d("setWeather", "lastUpdate: $lastUpdated")
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

    /**
     * Inside a SectionFrontActivity the page is a WeatherFragment added to the home container
     * after the mini player, list container and sub-sections are hidden; any other context starts
     * WeatherActivity. NEW_TASK lets a non-Activity context start it, and CLEAR_TOP removes
     * activities above an existing WeatherActivity. The section travels under "weatherSection"
     * either way.
     */
    fun showWeatherDetailPage(context: Context, section: SectionHandler.NewsSection? = null) {
        if (context is SectionFrontActivity) {

            val activityTemp = context as SectionFrontActivity
            activityTemp.setMiniPlayerVisibility(View.GONE ,0)
            activityTemp.findViewById<View>(R.id.sfHomePageFragmentContainer).visibility = View.VISIBLE
            activityTemp.hideHeader(true)
            activityTemp.findViewById<View>(R.id.sfListFragmentContainer).visibility = View.GONE
            activityTemp.setHeaderButtons()
            activityTemp.hideSubSectionsView()

            val bundle = Bundle();
            if(section != null) bundle.putSerializable("weatherSection", section);
            val weatherFragment = WeatherFragment();
            weatherFragment.arguments = bundle
            context.getSupportFragmentManager().beginTransaction()
                .add(R.id.sfHomePageFragmentContainer, weatherFragment, WeatherFragment.TAG)
                .commit()
        }
        else {
            val intent = Intent(
                context,
                WeatherActivity::class.java
            )
            if(section != null) intent.putExtra("weatherSection", section);
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

    fun getIntentOnWidgetClick(context: Context, weatherInfoLocal: WeatherDataModel?) : Intent {
        val weatherIntent = Intent(context, WeatherWidgetOnClickReceiver::class.java)
        if( weatherInfoLocal != null && weatherInfoLocal.schemeUrl != null && weatherInfoLocal.schemeUrl!!.startsWith("scheme://"))
            weatherIntent.putExtra("url", weatherInfoLocal.schemeUrl)
        else if (weatherInfoLocal != null && weatherInfoLocal.currentCondition != null && weatherInfoLocal.currentCondition!!.temperature != null) {
            weatherIntent.putExtra("url", "nativeWeather")
        }
        weatherIntent.action = context.packageName + ".APPWIDGET_ONCLICKED"

        return weatherIntent
    }

    /**
     * Same choice as the widget intent, but a schemeUrl is followed only without a section;
     * otherwise the detail page opens if a temperature exists, and the tap does nothing if not.
     */
    fun onWeatherClicked(context: Context,section: SectionHandler.NewsSection? = null){
        if(weatherDataModel != null){
            if (weatherDataModel.schemeUrl != null && weatherDataModel.schemeUrl!!.startsWith("scheme://") && section == null) {
                //Handle scheme url clicked from weather
                val item = AlertTableItem()
                item.action = weatherDataModel.schemeUrl
                SchemeUrlHandler.handleSchemeUrlClick(context, item)
            }
            else if(weatherDataModel.currentCondition != null && weatherDataModel.currentCondition!!.temperature != null) {
                Weather.showWeatherDetailPage(context, section)
            }
        }
    }

    /**
     * Fine location permission and an available location are required first; a
     * SectionFrontActivity runs its own check, while another context lacking permission gets a
     * toast posted to the main looper.
     */
    fun openSybeMex(context: Context, section: SectionHandler.NewsSection){

        try{
                if(context is SectionFrontActivity){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if(!context.checkFineLocationPermissions(true)) return
                    } else {
                        if(!context.checkFineLocationPermissions(false)) return
                    }

                }else if (ActivityCompat.checkSelfPermission(MFApp.getContext(),android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED            ) {
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(context, "Please enable Location permission for the app!", Toast.LENGTH_LONG).show()
                    }
                    return;
                }

                if(!Utils.isLocationAvailable(context, true)){
                    return;
                }

                // The banner ad configuration is only inspected here; no action follows from it
                if (section.mDfpBannerAd != null && section.mDfpBannerAd.trim { it <= ' ' } != "") {
                } else if (section.mBannerAdJson != null && section.mBannerAdJson.trim { it <= ' ' } != "") {
                    try {
                        val bannerAdJson = JSONObject(section.mBannerAdJson)
                        val soldCode = bannerAdJson.optString("dfp_code_sold")
                        if ((soldCode != null && soldCode.trim { it <= ' ' } != "")
                            || bannerAdJson.optString("dfp_code_remnant").let { it != null && it.trim { c -> c <= ' ' } != "" }) {
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // Stays 0, the first tab, when no tab matches.
                var tabIndex = 0;
                var tabBarDataList = (context as SectionFrontActivity).tabBarDataList
                if(tabBarDataList != null) {
                    context.showHeader()
                    // Takes the first tab with a positive id equal to the section's id or its
                    // parent's. For section 42 with parent 7 and tab ids [0, 7, 42], tab 0 is
                    // skipped for its id and tab 1 matches the parent, so tabIndex is 1.
                    for (i in 0 until tabBarDataList.size) {
                        if (tabBarDataList[i].section_id <= 0 || (tabBarDataList[i].section_id != section.mSectionId && tabBarDataList[i].section_id.toInt() != section.mParentId)) {
                            continue
                        }
                        context.markTabAsSelected(i)
                        context.findViewById<TextView>(R.id.sectionName).text = tabBarDataList[i].title
                        tabIndex = i
                        break
                    }
                }

                // A child section loads under its parent, looked up by id, with the child passed
                // along; a top-level section is passed as both.
                if(section.mParentId > 0){
                    val newsSection = SectionHandler.getSection(section.mParentId.toLong())
                    context.loadSectionInTabBar(tabIndex,newsSection,section);
                }else{
                    context.loadSectionInTabBar(tabIndex,section,section);
                }
        }catch (e :Exception){
            e.printStackTrace()
        }
    }

    /**
     * The 24-hour pattern is used only when the setting reads 24, e.g. 14:05 instead of 2:05 PM.
     */
    fun getLastUpdated(context: Context):String {
        // surrounded by try/catch for devices that don't support Settings.System.TIME_12_24
        var timeDisplay = 0;
        try {
            timeDisplay = Settings.System.getInt(context.contentResolver, Settings.System.TIME_12_24);
        } catch (e: Settings.SettingNotFoundException) {
            Log.w("MF", "updateSectionTimestamp(): could not get system default time format");
        }
        val dateFormat = SimpleDateFormat(if (timeDisplay == 24) "MM/dd/yy H:mm" else "MM/dd/yy h:mm a", Locale.getDefault())
        return "Updated: ${dateFormat.format(lastUpdated)}";
    }

    fun getWeather(): WeatherDataModel{
        return weatherDataModel
    }

    /**
     * Replaces the shared model without redrawing or changing lastUpdated.
     */
    fun setWeather(weather: WeatherDataModel) {
        weatherDataModel = weather
    }

    fun setWeatherSection(section: MyHomeSectionAdapter) {
        weatehrSection = section
    }

    /**
     * Shown only when requested and a non-empty weather URL is configured.
     */
    fun updateVisibility(activityContext: Context,layoutResId: Int, isVisible: Boolean) {
        if (isVisible && AppConfig.getWeatherUrl() != null && AppConfig.getWeatherUrl().length > 0) {
            (activityContext as Activity).findViewById<View>(layoutResId).visibility = View.VISIBLE
        } else {
            (activityContext as Activity).findViewById<View>(layoutResId).visibility = View.GONE
        }
    }
}
