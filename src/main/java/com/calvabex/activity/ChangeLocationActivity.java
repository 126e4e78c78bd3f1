package com.calvabex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calvabex.mflib_common.R;
import com.calvabex.model.WeatherDataModel;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.UserPrefs;
import com.calvabex.weather.Weather;

/**
 * Changes the weather location: the user enters a ZIP code, its weather is fetched from the
 * weather feed, and on success the ZIP becomes the default weather location, the new weather is
 * handed to Weather and its listeners, and the activity ends with RESULT_LOCATION_CHANGED, on
 * which the weather screens redraw.
 */
public class ChangeLocationActivity extends MFFragmentActivity implements Weather.OnWeatherLoadedListner {

    public static final int RESULT_LOCATION_CHANGED = 8;

    private EditText mZipCode;
    private TextView mMessage;
    private String mRequestedZip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_location_activity);
        mZipCode = findViewById(R.id.zipCode);
        mMessage = findViewById(R.id.message);
        mZipCode.setText(UserPrefs.getDefaultWeatherLocation());
        findViewById(R.id.search).setOnClickListener(v -> searchLocation());
        findViewById(R.id.close).setOnClickListener(v -> finish());
    }

    /** A ZIP code is five digits. */
    static boolean isValidZip(String zip) {
        return zip != null && zip.matches("\\d{5}");
    }

    private void searchLocation() {
        String zip = mZipCode.getText().toString().trim();
        if (!isValidZip(zip)) {
            mMessage.setText(R.string.change_location_invalid_zip);
            return;
        }
        if (!NetworkHelper.isNetworkConnected(this, true)) {
            mMessage.setText(R.string.change_location_offline);
            return;
        }
        mRequestedZip = zip;
        mMessage.setText(R.string.change_location_loading);
        findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
        NetworkHelper.getWeather(this, null, zip, this);
    }

    @Override
    public void onWeatherLoaded(@NonNull WeatherDataModel weatherInfo) {
        runOnUiThread(() -> {
            if (isFinishing() || TextUtils.isEmpty(mRequestedZip)) {
                return;
            }
            UserPrefs.setDefaultWeatherLocation(mRequestedZip);
            Weather.INSTANCE.setWeatherDataModel(weatherInfo);
            Weather.INSTANCE.notifyWeatherDataReceived(weatherInfo);
            setResult(RESULT_LOCATION_CHANGED);
            finish();
        });
    }

    @Override
    public void onErrorInWeatherLoad() {
        runOnUiThread(() -> {
            findViewById(android.R.id.progress).setVisibility(View.GONE);
            mMessage.setText(R.string.change_location_not_found);
        });
    }
}
