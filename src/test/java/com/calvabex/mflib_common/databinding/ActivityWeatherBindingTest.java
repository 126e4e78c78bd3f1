/*
 * Inflates the weather layout through its generated binding, as the weather activity and fragment
 * do, then checks what the views show and which callbacks the taps reach. RecordingCallback logs
 * each tap callback, with any link it carries, in the order the taps arrive. The first test parses
 * a WeatherDataModel with Gson, places it in a WeatherViewModel and binds it together with the
 * callback. It then checks the text, the visible blocks and the exact tap sequence. The second
 * binds an empty view model and checks that the linked blocks are gone, the temperature is "-" and
 * taps send nothing.
 */
package com.calvabex.mflib_common.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingUtil;

import com.calvabex.mflib_common.R;
import com.calvabex.model.StationForecast;
import com.calvabex.model.WeatherDataModel;
import com.calvabex.presenter.DataBindingCallback;
import com.calvabex.viewmodels.WeatherViewModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather page's layout through the data-binding classes, as WeatherActivity and
 * WeatherFragment inflate it: the model's values reach the views and the taps reach the callback
 * with the model's links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityWeatherBindingTest {

    /**
     * Turns each tap callback into a string, with any link it receives, so that a single list
     * comparison checks both order and arguments.
     */
    private static class RecordingCallback implements DataBindingCallback {
        final List<String> calls = new ArrayList<>();

        @Override public void onViewMoreClicked(View button) { calls.add("viewMore"); }
        @Override public void onDoneButtonClicked() { calls.add("done"); }
        @Override public void onSearchLocationClicked() { calls.add("search"); }
        @Override public void onRadarClick(String link) { calls.add("radar " + link); }
        @Override public void onDopplerClick(String link) { calls.add("doppler " + link); }
        /**
         * Records the station forecast's video URL, which the binding takes from the model's
         * stationForecast.
         */
        @Override public void onVideoForecastClicked(StationForecast stationForecast) { calls.add("video " + stationForecast.getVideoForecastUrl()); }
        @Override public void onMapCenterClick(String link) { calls.add("map " + link); }
        @Override public void onNotificationBellIconClick() { calls.add("bell"); }
        /**
         * Visibility callbacks record nothing, so the list holds taps only.
         */
        @Override public void onHandleVisibilityOfViewMoreButton(int visible) { }
        @Override public void onHandleVisibilityOfWeeklyForecast(int visible) { }
        @Override public void onHandleVisibilityOfHourlyForecast(int visible) { }
    }

    @Test
    public void modelIsBoundAndTapsCarryItsLinks() {
        Application app = RuntimeEnvironment.getApplication();
        // The layout is inflated under a MaterialComponents theme, because Material widgets need
        // that theme to inflate.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app,
                com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar));
        // With no parent and attachToParent false, the root is returned detached; DataBindingUtil
        // picks the binding class from the layout.
        ActivityWeatherBinding binding = DataBindingUtil.inflate(inflater, R.layout.activity_weather, null, false);
        // The generated implementation class is the one returned.
        assertTrue(binding instanceof ActivityWeatherBindingImpl);

        // Gson fills the model from JSON keys: a temperature of 72 and humidity of 40, the radar,
        // doppler video and maps page links, and a video forecast URL.
        WeatherDataModel model = new Gson().fromJson("{\"currentCondition\": {\"temperature\": \"72\", \"humidity\": \"40\"},"
                + " \"radar\": {\"link\": \"http://host/radar\", \"videoURL\": \"http://host/doppler.mp4\","
                + "   \"mapsPageUrl\": \"http://host/maps\"},"
                + " \"stationForecast\": {\"videoForecastUrl\": \"http://host/forecast.mp4\"}}", WeatherDataModel.class);
        WeatherViewModel viewModel = new WeatherViewModel();
        // The view model's live value holds the model, and the layout reads the model through it.
        viewModel.getWeatherDataModelLive().setValue(model);
        RecordingCallback callback = new RecordingCallback();
        binding.setViewModel(viewModel);
        binding.setCallback(callback);
        // Runs the bindings now rather than on the next frame, so the views hold their values
        // before the assertions.
        binding.executePendingBindings();

        // The binding is tagged on its root view, so looking it up from the root returns the same
        // object.
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
        // The raw "72" and "40" gain their units in the layout: "72°" and "40%".
        assertEquals("72°", binding.temp.getText().toString());
        assertEquals("40%", binding.humidity.getText().toString());
        assertEquals(View.VISIBLE, binding.radarHolder.getVisibility());
        // No maps thumbnail, but a maps page: the block shows for its link.
        assertEquals(View.VISIBLE, binding.mapCenterHolder.getVisibility());

        // Each tap is matched, in order, by the list below; the map tap carries mapsPageUrl, and
        // the doppler tap carries the radar's videoURL.
        binding.icontrolRadarImage.performClick();
        binding.dopplerImage.performClick();
        binding.mapCenterHyperlink.performClick();
        binding.videoForecastThumbnail.performClick();
        binding.doneBtn.performClick();
        binding.manageWeatherAlert.performClick();
        binding.locationNameHolder.performClick();
        binding.viewMoreBtn.performClick();
        assertEquals(List.of("radar http://host/radar", "doppler http://host/doppler.mp4", "map http://host/maps",
                "video http://host/forecast.mp4", "done", "bell", "search", "viewMore"), callback.calls);
    }

    @Test
    public void withoutWeatherTheLinkedBlocksHideAndTapsAreDropped() {
        Application app = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app,
                com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar));
        // The generated static inflate gives the same layout without going through
        // DataBindingUtil.
        ActivityWeatherBinding binding = ActivityWeatherBinding.inflate(inflater);
        RecordingCallback callback = new RecordingCallback();
        // A new view model holds no weather model, so every bound value comes from the layout's
        // empty case.
        binding.setViewModel(new WeatherViewModel());
        binding.setCallback(callback);
        binding.executePendingBindings();

        assertEquals(View.GONE, binding.radarHolder.getVisibility());
        assertEquals(View.GONE, binding.videoForecastHolder.getVisibility());
        // The temperature shows "-" when there is no model.
        assertEquals("-", binding.temp.getText().toString());
        binding.icontrolRadarImage.performClick();
        binding.videoForecastThumbnail.performClick();
        // With no model behind them, the radar and video taps reach no callback.
        assertTrue(callback.calls.isEmpty());
    }
}
