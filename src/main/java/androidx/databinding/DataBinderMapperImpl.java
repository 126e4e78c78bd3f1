package androidx.databinding;

import android.view.View;

import com.calvabex.mflib_common.R;
import com.calvabex.mflib_common.databinding.ActivityWeatherBindingImpl;

/**
 * The mapper that DataBindingUtil creates, as the data-binding processor would generate it: it
 * maps the app's one data-bound layout, activity_weather, to its binding class. The layout's root
 * carries the tag "layout/activity_weather_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String ACTIVITY_WEATHER_TAG = "layout/activity_weather_0";

    private static final String[] BR_NAMES = {"_all", "callback", "viewModel"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_weather) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (ACTIVITY_WEATHER_TAG.equals(tag)) {
                return new ActivityWeatherBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_weather is invalid. Received: " + tag);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No data-bound layout of the app has a merge root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return ACTIVITY_WEATHER_TAG.equals(tag) ? R.layout.activity_weather : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }
}
