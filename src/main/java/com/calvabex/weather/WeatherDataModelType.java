package com.calvabex.weather;

import com.google.gson.reflect.TypeToken;
import com.calvabex.model.WeatherDataModel;

/**
 * Gson's type of the weather feed's answer, WeatherDataModel.
 */
public class WeatherDataModelType extends TypeToken<WeatherDataModel> {
}
