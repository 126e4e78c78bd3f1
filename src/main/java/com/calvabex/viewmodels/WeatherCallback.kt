/*
 * Handles the OkHttp reply to a weather request and publishes a WeatherDataModel to the view
 * model's LiveData. A successful body is parsed with Gson, saved in Weather.weatherDataModel and
 * posted. Network failures, non-success statuses and parse errors instead re-post the value
 * already held in Weather.weatherDataModel. postValue is used because it may be called off the
 * main thread.
 */
package com.calvabex.viewmodels

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calvabex.model.WeatherDataModel
import com.calvabex.weather.Weather
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class WeatherCallback(
    private val viewModel: WeatherViewModel
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        val result = Unit

        viewModel.weatherDataModelLive.postValue(Weather.weatherDataModel)

        e.printStackTrace()
        Log.d("Test", "Result: $result")
    }

    override fun onResponse(call: Call, response: Response) {
        response.use { // auto-closes response
            if (response.isSuccessful) {
                try {
                    val body = response.body
                    // With a successful response but no body, nothing is posted and the stored
                    // model stays unchanged.
                    if (body != null) {
                        val type = object : TypeToken<WeatherDataModel>() {}.type
                        val weatherDataModel: WeatherDataModel =
                            Gson().fromJson<WeatherDataModel>(body.string(), type)

                        Weather.weatherDataModel = weatherDataModel
                        viewModel.weatherDataModelLive.postValue(weatherDataModel)
                    }

                } catch (ex: Exception) {
                    // Parse errors are reported to Crashlytics before falling back to the stored
                    // model.
                    FirebaseCrashlytics.getInstance().recordException(ex)
                    viewModel.weatherDataModelLive.postValue(Weather.weatherDataModel)
                }

            } else {
                viewModel.weatherDataModelLive.postValue(Weather.weatherDataModel)
                Log.d("Test", "Result: ${response.message}")
            }
        }
    }
}
