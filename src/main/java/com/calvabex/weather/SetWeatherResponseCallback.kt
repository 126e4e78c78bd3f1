/*
 * Handles the reply to an OkHttp weather request. A successful body is parsed with Gson into a
 * WeatherDataModel and stored as the shared model in Weather. The new model is then pushed out by
 * redrawing the weather views, refreshing the registered home section adapter if there is one, and
 * notifying the update listeners. A null parse result hides the view given by layoutResId, and a
 * parse error disables clicks on weatherLayout. The Context must be an Activity, since each view
 * change here casts it.
 */
package com.calvabex.weather

import android.app.Activity
import android.content.Context
import android.view.View

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.calvabex.mflib_common.R
import com.calvabex.model.WeatherDataModel

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class SetWeatherResponseCallback (private val activityContext: Context,private val layoutResId: Int): Callback {
    override fun onFailure(call: Call, e: IOException) {

    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response and its body when the block ends, on every branch including the
        // exception path.
        response.use {
            if (!response.isSuccessful) {
                println("Test: Result: " + response.message)
            } else {
                if(response.body != null) {
                    try {
                        // The type token gives Gson the full type of the model to build from the
                        // JSON text.
                        val sType = WeatherDataModelType().type
                        val gson = Gson()
                        // Gson returns null for an empty body; the shared model is then kept.
                        val model: WeatherDataModel? = gson.fromJson(response.body!!.string(), sType)
                        if (model != null) {
                            Weather.weatherDataModel = model
                            Weather.setWeatherInfo(activityContext, Weather.weatherDataModel)
                            if(Weather.weatehrSection != null){
                                Weather.weatehrSection!!.updateWeatherUI();
                            }
                            Weather.notifyWeatherDataReceived(Weather.weatherDataModel);
                        }else{
                            (activityContext as Activity).runOnUiThread {
                                (activityContext as Activity).findViewById<View>(layoutResId).visibility = View.GONE
                            }
                        }
                    }catch (e: Exception){
                        (activityContext as Activity).runOnUiThread{
                            // Any parse or UI failure makes the weather panel unclickable on the
                            // main thread, since OkHttp delivers callbacks off it, and is then
                            // recorded in Crashlytics.
                            run {
                                (activityContext as Activity).findViewById<View>(R.id.weatherLayout).isClickable = false
                            }
                        }
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
        }
    }
}
