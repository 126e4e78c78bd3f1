/*
 * Binds the weather screen layout to a WeatherViewModel and a DataBindingCallback. The constructor
 * collects the inflated views into a 75-slot array, hands them to the base class and creates
 * eleven click listeners. Setters and LiveData updates record what changed as bits in mDirtyFlags
 * and request a rebind. executeBindings then takes and clears those bits under the lock and,
 * depending on which are set, pushes the radar, current-condition and station-forecast fields of
 * the current WeatherDataModel into views through WeatherFragmentKt helpers, and attaches the
 * listeners. Every click comes back through _internalCallbackOnClick, which reads the callback and
 * view model at click time and forwards the matching value.
 */
package com.calvabex.mflib_common.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvabex.mflib_common.BR;
import com.calvabex.mflib_common.R;
import com.calvabex.presenter.DataBindingCallback;
import com.calvabex.viewmodels.WeatherViewModel;

/**
 * Implements the Listener interface so that each OnClickListener created in the constructor can
 * report clicks back here together with its fixed source id.
 */
public class ActivityWeatherBindingImpl extends ActivityWeatherBinding implements com.calvabex.mflib_common.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts in this screen carry their own bindings, so mapBindings receives null
     * for this.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array for views that have an id but no binding
     * expression; these fill slots 31 to 74, after the 31 expression-bound views in slots 0 to 30.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Every slot number here must match the index used for that view in the private
        // constructor's cast list, or the wrong view is cast and a ClassCastException or a
        // miswired field results.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.weatherHeader, 31);
        sViewsWithIds.put(R.id.headerText, 32);
        sViewsWithIds.put(R.id.headerImage, 33);
        sViewsWithIds.put(R.id.refreshLayout, 34);
        sViewsWithIds.put(R.id.scroller, 35);
        sViewsWithIds.put(R.id.constraintViewInsideScroller, 36);
        sViewsWithIds.put(R.id.location, 37);
        sViewsWithIds.put(R.id.search_icon, 38);
        sViewsWithIds.put(R.id.current_condition_container, 39);
        sViewsWithIds.put(R.id.cur_condition, 40);
        sViewsWithIds.put(R.id.description, 41);
        sViewsWithIds.put(R.id.guideline2, 42);
        sViewsWithIds.put(R.id.first_divider, 43);
        sViewsWithIds.put(R.id.weekly_forecast_container, 44);
        sViewsWithIds.put(R.id.weekly_forecast_title, 45);
        sViewsWithIds.put(R.id.weeklyForecast, 46);
        sViewsWithIds.put(R.id.second_divider, 47);
        sViewsWithIds.put(R.id.icontrol_radar, 48);
        sViewsWithIds.put(R.id.video_forecast_title, 49);
        sViewsWithIds.put(R.id.video_forecast_layout, 50);
        sViewsWithIds.put(R.id.videoLoading, 51);
        sViewsWithIds.put(R.id.playIcon, 52);
        sViewsWithIds.put(R.id.doppler_title, 53);
        sViewsWithIds.put(R.id.playIconDoppler, 54);
        sViewsWithIds.put(R.id.map_center_title, 55);
        sViewsWithIds.put(R.id.hourly_forecast_container, 56);
        sViewsWithIds.put(R.id.hourley_forecast, 57);
        sViewsWithIds.put(R.id.day, 58);
        sViewsWithIds.put(R.id.tempret, 59);
        sViewsWithIds.put(R.id.precip, 60);
        sViewsWithIds.put(R.id.wind, 61);
        sViewsWithIds.put(R.id.divider, 62);
        sViewsWithIds.put(R.id.hourlyForecast, 63);
        sViewsWithIds.put(R.id.paddingView, 64);
        sViewsWithIds.put(R.id.recycler_view_guideline1, 65);
        sViewsWithIds.put(R.id.recycler_view_guideline2, 66);
        sViewsWithIds.put(R.id.recycler_view_guideline3, 67);
        sViewsWithIds.put(R.id.recycler_view_guideline4, 68);
        sViewsWithIds.put(R.id.mainProgress, 69);
        sViewsWithIds.put(R.id.ivNoDataThumbnail, 70);
        sViewsWithIds.put(R.id.tvNoData, 71);
        sViewsWithIds.put(R.id.groupOfEmptyViews, 72);
        sViewsWithIds.put(R.id.weatherAdContainer, 73);
        sViewsWithIds.put(R.id.fullScreenplayerHolder, 74);
    }
    // all bits set: everything needs rebinding
    private long mDirtyFlags = -1L;
    /**
     * Each listener field wraps this binding with the source id that matches its name; they are
     * final and built once, so rebinding never creates new listener objects.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback9;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    /**
     * mapBindings walks the root view tree and fills a 75-element array, placing tagged expression
     * views by their tag index and id-only views by the slot in sViewsWithIds.
     */
    public ActivityWeatherBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 75, sIncludes, sViewsWithIds));
    }
    /**
     * The 1 passed to the base class is the number of observable local fields, which here is only
     * the weather LiveData registered as field 0 in executeBindings; the casts must follow the
     * order of the base class's view fields.
     */
    private ActivityWeatherBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[36]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[40]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[39]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[58]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[41]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (android.view.View) bindings[62]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[24]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[53]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (android.view.View) bindings[25]
            , (android.view.View) bindings[43]
            , (android.view.View) bindings[21]
            , (android.widget.FrameLayout) bindings[74]
            , (androidx.constraintlayout.widget.Group) bindings[72]
            , (androidx.constraintlayout.widget.Guideline) bindings[42]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[33]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[32]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[57]
            , (androidx.recyclerview.widget.RecyclerView) bindings[63]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[56]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[48]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[17]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[70]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[37]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.ProgressBar) bindings[69]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[26]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[27]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[28]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[55]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (android.view.View) bindings[64]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[52]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[54]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[60]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[65]
            , (androidx.constraintlayout.widget.Guideline) bindings[66]
            , (androidx.constraintlayout.widget.Guideline) bindings[67]
            , (androidx.constraintlayout.widget.Guideline) bindings[68]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[34]
            , (androidx.core.widget.NestedScrollView) bindings[35]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[38]
            , (android.view.View) bindings[47]
            , (android.view.View) bindings[29]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[59]
            , (android.view.View) bindings[18]
            , (android.widget.TextView) bindings[71]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[50]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[20]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[49]
            , (android.widget.ProgressBar) bindings[51]
            , (androidx.appcompat.widget.AppCompatButton) bindings[30]
            , (android.widget.FrameLayout) bindings[73]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[31]
            , (androidx.recyclerview.widget.RecyclerView) bindings[46]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[44]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[45]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[61]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            );
        // Clears the layout tags that mapBindings used to locate the 31 expression-bound views
        // (slots 0 to 30), leaving the tag of each view free for other code.
        this.curConditionImg.setTag(null);
        this.detailForecast.setTag(null);
        this.detailForecastTitle.setTag(null);
        this.doneBtn.setTag(null);
        this.dopplerHolder.setTag(null);
        this.dopplerImage.setTag(null);
        this.dopplerTitleHyperlink.setTag(null);
        this.feelsLike.setTag(null);
        this.fifthDivider.setTag(null);
        this.fourthDivider.setTag(null);
        this.humidity.setTag(null);
        this.icontrolRadarHyperlink.setTag(null);
        this.icontrolRadarImage.setTag(null);
        this.locationNameHolder.setTag(null);
        this.manageWeatherAlert.setTag(null);
        this.mapCenterHolder.setTag(null);
        this.mapCenterHyperlink.setTag(null);
        this.mapCenterImage.setTag(null);
        this.minMax.setTag(null);
        this.parentConstraintView.setTag(null);
        this.precipitation.setTag(null);
        this.pressure.setTag(null);
        this.radarHolder.setTag(null);
        this.sixth.setTag(null);
        this.temp.setTag(null);
        this.thirdDivider.setTag(null);
        this.videoForecastHolder.setTag(null);
        this.videoForecastThumbnail.setTag(null);
        this.viewMoreBtn.setTag(null);
        this.windDirection.setTag(null);
        this.windSpeed.setTag(null);
        // Attaches this binding to the root view so it can later be looked up from that view.
        setRootTag(root);
        // listeners
        mCallback2 = new com.calvabex.mflib_common.generated.callback.OnClickListener(this, 2);
        // The number passed here is the sourceId that _internalCallbackOnClick switches on; the
        // pairs 4/5, 7/8 and 9/10 share one handler each.
        mCallback9 = new com.calvabex.mflib_common.generated.callback.OnClickListener(this, 9);
        mCallback1 = new com.calvabex.mflib_common.generated.callback.OnClickListener(this, 1);
        mCallback8 = new com.calvabex.mflib_common.generated.callback.OnClickListener(this, 8);
        mCallback7 = new com.calvabex.mflib_common.generated.callback.OnClickListener(this, 7);
        mCallback11 = new com.calvabex.mflib_common.generated.callback.OnClickListener(this, 11);
        mCallback6 = new com.calvabex.mflib_common.generated.callback.OnClickListener(this, 6);
        mCallback5 = new com.calvabex.mflib_common.generated.callback.OnClickListener(this, 5);
        mCallback4 = new com.calvabex.mflib_common.generated.callback.OnClickListener(this, 4);
        mCallback10 = new com.calvabex.mflib_common.generated.callback.OnClickListener(this, 10);
        mCallback3 = new com.calvabex.mflib_common.generated.callback.OnClickListener(this, 3);
        // Schedules the first executeBindings with the full-invalidation bit set, so both the data
        // block and the listener block run once after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any pending bits are replaced by 0x8; the data block
                // still runs because 0xd includes 0x8, and a dropped 0x2 gates nothing in
                // executeBindings.
                mDirtyFlags = 0x8L;
        }
        // requestRebind schedules executeBindings to run later instead of binding immediately, so
        // several setter calls in a row collapse into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value means a setter, a LiveData change or invalidateAll has recorded a
            // change that executeBindings has not yet applied.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.callback == variableId) {
            setCallback((DataBindingCallback) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((WeatherViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCallback(@Nullable DataBindingCallback Callback) {
        // Sets bit 0x2; no block in executeBindings is gated on that bit alone, because click
        // handlers read mCallback when the click happens, so a new callback takes effect on the
        // next click.
        this.mCallback = Callback;
        synchronized(this) {
            // The write to mDirtyFlags is synchronized because executeBindings reads and clears
            // the same field under this lock.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.callback);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable WeatherViewModel ViewModel) {
        // Bit 0x4 falls inside the 0xd mask, so the next pass reads getWeatherDataModelLive from
        // the new view model and moves the LiveData observation to it.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelWeatherDataModelLive((androidx.lifecycle.MutableLiveData<com.calvabex.model.WeatherDataModel>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelWeatherDataModelLive(androidx.lifecycle.MutableLiveData<com.calvabex.model.WeatherDataModel> ViewModelWeatherDataModelLive, int fieldId) {
        // A LiveData update is reported with BR._all, so every new WeatherDataModel value sets bit
        // 0x1; any other field id is ignored and returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes a snapshot of the bits and clears them under the lock, so a change that arrives
        // while views are being updated sets fresh bits and schedules another pass instead of
        // being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String ViewModelWeatherDataModelLiveRadarVideoURL = null;
        java.lang.String ViewModelWeatherDataModelLiveCurrentConditionWeatherIconURL = null;
        androidx.lifecycle.MutableLiveData<com.calvabex.model.WeatherDataModel> ViewModelWeatherDataModelLive = null;
        com.calvabex.model.WeatherDataModel ViewModelWeatherDataModelLiveGetValue = null;
        java.lang.String ViewModelWeatherDataModelLiveRadarLink = null;
        // Copies the callback and view model into locals so one pass works with a single
        // consistent pair even if a setter runs on another thread meanwhile.
        com.calvabex.presenter.DataBindingCallback Callback = mCallback;
        java.lang.String ViewModelWeatherDataModelLiveStationForecastForecastDetail = null;
        java.lang.String ViewModelWeatherDataModelLiveCurrentConditionHumidity = null;
        java.lang.String ViewModelWeatherDataModelLiveCurrentConditionPressure = null;
        com.calvabex.viewmodels.WeatherViewModel ViewModel = mViewModel;
        java.lang.String ViewModelWeatherDataModelLiveCurrentConditionPrecipChance = null;
        java.lang.String ViewModelWeatherDataModelLiveCurrentConditionWindSpeedMiles = null;
        java.lang.String ViewModelWeatherDataModelLiveCurrentConditionLowTemperature = null;
        java.lang.String ViewModelWeatherDataModelLiveCurrentConditionHighTemperature = null;
        java.lang.String ViewModelWeatherDataModelLiveRadarVideoThumbnailURL = null;
        java.lang.String ViewModelWeatherDataModelLiveCurrentConditionRealFeelTemperature = null;
        java.lang.String ViewModelWeatherDataModelLiveRadarMapsPageUrl = null;
        java.lang.String ViewModelWeatherDataModelLiveStationForecastVideoForecastUrl = null;
        java.lang.String ViewModelWeatherDataModelLiveRadarMapsThumbnailUrl = null;
        java.lang.String ViewModelWeatherDataModelLiveRadarRadarThumbnailUrl = null;
        java.lang.String ViewModelWeatherDataModelLiveCurrentConditionTemperature = null;
        java.lang.String ViewModelWeatherDataModelLiveCurrentConditionWindDirection = null;
        java.lang.String ViewModelWeatherDataModelLiveStationForecastVideoForecastThumbnailUrl = null;

        // The mask 0xd is 0x1 | 0x4 | 0x8: a new LiveData value, a new view model or a full
        // invalidation. For example, setViewModel alone gives 0x4 & 0xd = 0x4 and the block runs,
        // while setCallback alone gives 0x2 & 0xd = 0 and it is skipped.
        if ((dirtyFlags & 0xdL) != 0) {



                // With a null view model the LiveData stays null, so the registration below drops
                // any earlier observer and every derived string stays null.
                if (ViewModel != null) {
                    // read ViewModel.weatherDataModelLive
                    ViewModelWeatherDataModelLive = ViewModel.getWeatherDataModelLive();
                }
                // Registers the LiveData as observed field 0, replacing whatever was observed
                // before; its updates reach onFieldChange only once a lifecycle owner has been set
                // on this binding.
                updateLiveDataRegistration(0, ViewModelWeatherDataModelLive);


                if (ViewModelWeatherDataModelLive != null) {
                    // read ViewModel.weatherDataModelLive.getValue()
                    ViewModelWeatherDataModelLiveGetValue = ViewModelWeatherDataModelLive.getValue();
                }

                com.calvabex.model.Radar ViewModelWeatherDataModelLiveRadar = null;
                com.calvabex.model.CurrentCondition ViewModelWeatherDataModelLiveCurrentCondition = null;
                com.calvabex.model.StationForecast ViewModelWeatherDataModelLiveStationForecast = null;

                // The three sections are read separately, so a model whose radar is null still
                // binds its current condition and station forecast; a null model leaves all three
                // null.
                if (ViewModelWeatherDataModelLiveGetValue != null) {
                    // read ViewModel.weatherDataModelLive.getValue().radar
                    ViewModelWeatherDataModelLiveRadar = ViewModelWeatherDataModelLiveGetValue.getRadar();
                    // read ViewModel.weatherDataModelLive.getValue().currentCondition
                    ViewModelWeatherDataModelLiveCurrentCondition = ViewModelWeatherDataModelLiveGetValue.getCurrentCondition();
                    // read ViewModel.weatherDataModelLive.getValue().stationForecast
                    ViewModelWeatherDataModelLiveStationForecast = ViewModelWeatherDataModelLiveGetValue.getStationForecast();
                }


                // All six radar strings stay null when the radar section is missing, which is what
                // the helpers below then receive.
                if (ViewModelWeatherDataModelLiveRadar != null) {
                    // read ViewModel.weatherDataModelLive.getValue().radar.videoURL
                    ViewModelWeatherDataModelLiveRadarVideoURL = ViewModelWeatherDataModelLiveRadar.getVideoURL();
                    // read ViewModel.weatherDataModelLive.getValue().radar.mapsThumbnailUrl
                    ViewModelWeatherDataModelLiveRadarMapsThumbnailUrl = ViewModelWeatherDataModelLiveRadar.getMapsThumbnailUrl();
                    // read ViewModel.weatherDataModelLive.getValue().radar.link
                    ViewModelWeatherDataModelLiveRadarLink = ViewModelWeatherDataModelLiveRadar.getLink();
                    // read ViewModel.weatherDataModelLive.getValue().radar.mapsPageUrl
                    ViewModelWeatherDataModelLiveRadarMapsPageUrl = ViewModelWeatherDataModelLiveRadar.getMapsPageUrl();
                    // read ViewModel.weatherDataModelLive.getValue().radar.radarThumbnailUrl
                    ViewModelWeatherDataModelLiveRadarRadarThumbnailUrl = ViewModelWeatherDataModelLiveRadar.getRadarThumbnailUrl();
                    // read ViewModel.weatherDataModelLive.getValue().radar.videoThumbnailURL
                    ViewModelWeatherDataModelLiveRadarVideoThumbnailURL = ViewModelWeatherDataModelLiveRadar.getVideoThumbnailURL();
                }
                // All ten current-condition strings stay null when that section is missing.
                if (ViewModelWeatherDataModelLiveCurrentCondition != null) {
                    // read ViewModel.weatherDataModelLive.getValue().currentCondition.humidity
                    ViewModelWeatherDataModelLiveCurrentConditionHumidity = ViewModelWeatherDataModelLiveCurrentCondition.getHumidity();
                    // read ViewModel.weatherDataModelLive.getValue().currentCondition.pressure
                    ViewModelWeatherDataModelLiveCurrentConditionPressure = ViewModelWeatherDataModelLiveCurrentCondition.getPressure();
                    // read ViewModel.weatherDataModelLive.getValue().currentCondition.precipChance
                    ViewModelWeatherDataModelLiveCurrentConditionPrecipChance = ViewModelWeatherDataModelLiveCurrentCondition.getPrecipChance();
                    // read ViewModel.weatherDataModelLive.getValue().currentCondition.windSpeedMiles
                    ViewModelWeatherDataModelLiveCurrentConditionWindSpeedMiles = ViewModelWeatherDataModelLiveCurrentCondition.getWindSpeedMiles();
                    // read ViewModel.weatherDataModelLive.getValue().currentCondition.lowTemperature
                    ViewModelWeatherDataModelLiveCurrentConditionLowTemperature = ViewModelWeatherDataModelLiveCurrentCondition.getLowTemperature();
                    // read ViewModel.weatherDataModelLive.getValue().currentCondition.realFeelTemperature
                    ViewModelWeatherDataModelLiveCurrentConditionRealFeelTemperature = ViewModelWeatherDataModelLiveCurrentCondition.getRealFeelTemperature();
                    // read ViewModel.weatherDataModelLive.getValue().currentCondition.windDirection
                    ViewModelWeatherDataModelLiveCurrentConditionWindDirection = ViewModelWeatherDataModelLiveCurrentCondition.getWindDirection();
                    // read ViewModel.weatherDataModelLive.getValue().currentCondition.temperature
                    ViewModelWeatherDataModelLiveCurrentConditionTemperature = ViewModelWeatherDataModelLiveCurrentCondition.getTemperature();
                    // read ViewModel.weatherDataModelLive.getValue().currentCondition.weatherIconURL
                    ViewModelWeatherDataModelLiveCurrentConditionWeatherIconURL = ViewModelWeatherDataModelLiveCurrentCondition.getWeatherIconURL();
                    // read ViewModel.weatherDataModelLive.getValue().currentCondition.highTemperature
                    ViewModelWeatherDataModelLiveCurrentConditionHighTemperature = ViewModelWeatherDataModelLiveCurrentCondition.getHighTemperature();
                }
                // The three station-forecast strings stay null when that section is missing.
                if (ViewModelWeatherDataModelLiveStationForecast != null) {
                    // read ViewModel.weatherDataModelLive.getValue().stationForecast.videoForecastThumbnailUrl
                    ViewModelWeatherDataModelLiveStationForecastVideoForecastThumbnailUrl = ViewModelWeatherDataModelLiveStationForecast.getVideoForecastThumbnailUrl();
                    // read ViewModel.weatherDataModelLive.getValue().stationForecast.forecastDetail
                    ViewModelWeatherDataModelLiveStationForecastForecastDetail = ViewModelWeatherDataModelLiveStationForecast.getForecastDetail();
                    // read ViewModel.weatherDataModelLive.getValue().stationForecast.videoForecastUrl
                    ViewModelWeatherDataModelLiveStationForecastVideoForecastUrl = ViewModelWeatherDataModelLiveStationForecast.getVideoForecastUrl();
                }
        }
        // Uses the same 0xd mask as the read block, so the helpers also receive nulls when data is
        // absent and can clear or hide the views they manage.
        if ((dirtyFlags & 0xdL) != 0) {

            com.calvabex.fragments.WeatherFragmentKt.loadImage(this.curConditionImg, ViewModelWeatherDataModelLiveCurrentConditionWeatherIconURL);
            com.calvabex.fragments.WeatherFragmentKt.setDetailedForecastText(this.detailForecast, ViewModelWeatherDataModelLiveStationForecastForecastDetail);
            com.calvabex.fragments.WeatherFragmentKt.setDetailedForecastVisibility(this.detailForecastTitle, ViewModelWeatherDataModelLiveStationForecastForecastDetail);
            // The radar video URL drives both the doppler holder and the fifth divider, so those
            // two views are always updated from the same value.
            com.calvabex.fragments.WeatherFragmentKt.setVisibilityOfContainer(this.dopplerHolder, ViewModelWeatherDataModelLiveRadarVideoURL);
            com.calvabex.fragments.WeatherFragmentKt.loadImage(this.dopplerImage, ViewModelWeatherDataModelLiveRadarVideoThumbnailURL);
            com.calvabex.fragments.WeatherFragmentKt.setFeelsLike(this.feelsLike, ViewModelWeatherDataModelLiveCurrentConditionRealFeelTemperature);
            com.calvabex.fragments.WeatherFragmentKt.setVisibilityOfContainer(this.fifthDivider, ViewModelWeatherDataModelLiveRadarVideoURL);
            // The video forecast URL drives the fourth divider here and the video forecast holder
            // further down.
            com.calvabex.fragments.WeatherFragmentKt.setVisibilityOfContainer(this.fourthDivider, ViewModelWeatherDataModelLiveStationForecastVideoForecastUrl);
            com.calvabex.fragments.WeatherFragmentKt.setHumidity(this.humidity, ViewModelWeatherDataModelLiveCurrentConditionHumidity);
            // The radar thumbnail URL goes through loadRadarImage here and through the radarHolder
            // helper below.
            com.calvabex.fragments.WeatherFragmentKt.loadRadarImage(this.icontrolRadarImage, ViewModelWeatherDataModelLiveRadarRadarThumbnailUrl);
            com.calvabex.fragments.WeatherFragmentKt.setVisibilityOfContainer(this.mapCenterHolder, ViewModelWeatherDataModelLiveRadarMapsPageUrl);
            com.calvabex.fragments.WeatherFragmentKt.loadImage(this.mapCenterImage, ViewModelWeatherDataModelLiveRadarMapsThumbnailUrl);
            // setMinMax is the only helper here that takes two values, the low and the high
            // temperature.
            com.calvabex.fragments.WeatherFragmentKt.setMinMax(this.minMax, ViewModelWeatherDataModelLiveCurrentConditionLowTemperature, ViewModelWeatherDataModelLiveCurrentConditionHighTemperature);
            com.calvabex.fragments.WeatherFragmentKt.setPrecipitation(this.precipitation, ViewModelWeatherDataModelLiveCurrentConditionPrecipChance);
            com.calvabex.fragments.WeatherFragmentKt.setPressure(this.pressure, ViewModelWeatherDataModelLiveCurrentConditionPressure);
            // The radar holder gets two helpers in this order, first with the radar thumbnail URL
            // and then with the radar link; if both touch the same view property, the link-based
            // call runs last and its result stays.
            com.calvabex.fragments.WeatherFragmentKt.radarHolder(this.radarHolder, ViewModelWeatherDataModelLiveRadarRadarThumbnailUrl);
            com.calvabex.fragments.WeatherFragmentKt.setVisibilityOfContainer(this.radarHolder, ViewModelWeatherDataModelLiveRadarLink);
            // The maps page URL drives both the map center holder above and the sixth view here.
            com.calvabex.fragments.WeatherFragmentKt.setVisibilityOfContainer(this.sixth, ViewModelWeatherDataModelLiveRadarMapsPageUrl);
            com.calvabex.fragments.WeatherFragmentKt.setTemperature(this.temp, ViewModelWeatherDataModelLiveCurrentConditionTemperature);
            com.calvabex.fragments.WeatherFragmentKt.setVisibilityOfContainer(this.thirdDivider, ViewModelWeatherDataModelLiveRadarLink);
            com.calvabex.fragments.WeatherFragmentKt.setVisibilityOfContainer(this.videoForecastHolder, ViewModelWeatherDataModelLiveStationForecastVideoForecastUrl);
            com.calvabex.fragments.WeatherFragmentKt.loadImage(this.videoForecastThumbnail, ViewModelWeatherDataModelLiveStationForecastVideoForecastThumbnailUrl);
            com.calvabex.fragments.WeatherFragmentKt.seWindDirection(this.windDirection, ViewModelWeatherDataModelLiveCurrentConditionWindDirection);
            com.calvabex.fragments.WeatherFragmentKt.seWindSpeed(this.windSpeed, ViewModelWeatherDataModelLiveCurrentConditionWindSpeedMiles);
        }
        // Listeners are attached only on bit 0x8, which is set by the initial -1 value and by
        // invalidateAll; they never need reattaching because they are final and read state at
        // click time.
        if ((dirtyFlags & 0x8L) != 0) {

            // Source id mapping: 1 manageWeatherAlert, 2 doneBtn, 3 locationNameHolder, 4 and 5
            // the radar hyperlink and image, 6 videoForecastThumbnail, 7 and 8 the doppler
            // hyperlink and image, 9 and 10 the map center hyperlink and image, 11 viewMoreBtn.
            this.doneBtn.setOnClickListener(mCallback2);
            this.dopplerImage.setOnClickListener(mCallback8);
            this.dopplerTitleHyperlink.setOnClickListener(mCallback7);
            this.icontrolRadarHyperlink.setOnClickListener(mCallback4);
            this.icontrolRadarImage.setOnClickListener(mCallback5);
            this.locationNameHolder.setOnClickListener(mCallback3);
            this.manageWeatherAlert.setOnClickListener(mCallback1);
            this.mapCenterHyperlink.setOnClickListener(mCallback9);
            this.mapCenterImage.setOnClickListener(mCallback10);
            this.videoForecastThumbnail.setOnClickListener(mCallback6);
            this.viewMoreBtn.setOnClickListener(mCallback11);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            // manageWeatherAlert click; only a non-null callback is required.
            case 1: {
                com.calvabex.presenter.DataBindingCallback callback = mCallback;
                if (callback != null) {
                    // callback.onNotificationBellIconClick()
                    callback.onNotificationBellIconClick();
                }
                break;
            }
            // doneBtn click; only a non-null callback is required.
            case 2: {
                com.calvabex.presenter.DataBindingCallback callback = mCallback;
                if (callback != null) {
                    // callback.onDoneButtonClicked()
                    callback.onDoneButtonClicked();
                }
                break;
            }
            // locationNameHolder click goes to onSearchLocationClicked; only a non-null callback
            // is required.
            case 3: {
                com.calvabex.presenter.DataBindingCallback callback = mCallback;
                if (callback != null) {
                    // callback.onSearchLocationClicked()
                    callback.onSearchLocationClicked();
                }
                break;
            }
            // Radar hyperlink and radar image both send the current radar link; if the callback,
            // view model, LiveData, its value or the radar section is null, the click is dropped
            // without notice.
            case 4:
            case 5: {
                com.calvabex.presenter.DataBindingCallback callback = mCallback;
                com.calvabex.viewmodels.WeatherViewModel viewModel = mViewModel;
                // The model is read from the LiveData at click time, not taken from the last bind,
                // so a value posted but not yet bound is already what gets passed.
                if (callback != null && viewModel != null) {
                    androidx.lifecycle.MutableLiveData<com.calvabex.model.WeatherDataModel> viewModelWeatherDataModelLive = viewModel.getWeatherDataModelLive();
                    if (viewModelWeatherDataModelLive != null) {
                        com.calvabex.model.WeatherDataModel viewModelWeatherDataModelLiveValue = viewModelWeatherDataModelLive.getValue();
                        if (viewModelWeatherDataModelLiveValue != null) {
                            com.calvabex.model.Radar viewModelWeatherDataModelLiveRadar = viewModelWeatherDataModelLiveValue.getRadar();
                            if (viewModelWeatherDataModelLiveRadar != null) {
                                // callback.onRadarClick(viewModel.weatherDataModelLive.getValue().radar.link)
                                callback.onRadarClick(viewModelWeatherDataModelLiveRadar.getLink());
                            }
                        }
                    }
                }
                break;
            }
            // Video forecast thumbnail click passes the whole station forecast; only the model
            // itself is null-checked, so the callback can receive a null station forecast.
            case 6: {
                com.calvabex.presenter.DataBindingCallback callback = mCallback;
                com.calvabex.viewmodels.WeatherViewModel viewModel = mViewModel;
                if (callback != null && viewModel != null) {
                    androidx.lifecycle.MutableLiveData<com.calvabex.model.WeatherDataModel> viewModelWeatherDataModelLive = viewModel.getWeatherDataModelLive();
                    if (viewModelWeatherDataModelLive != null) {
                        com.calvabex.model.WeatherDataModel viewModelWeatherDataModelLiveValue = viewModelWeatherDataModelLive.getValue();
                        if (viewModelWeatherDataModelLiveValue != null) {
                            // callback.onVideoForecastClicked(viewModel.weatherDataModelLive.getValue().stationForecast)
                            callback.onVideoForecastClicked(viewModelWeatherDataModelLiveValue.getStationForecast());
                        }
                    }
                }
                break;
            }
            // Doppler hyperlink and doppler image both send the radar video URL, which may itself
            // be null even when the radar section exists.
            case 7:
            case 8: {
                com.calvabex.presenter.DataBindingCallback callback = mCallback;
                com.calvabex.viewmodels.WeatherViewModel viewModel = mViewModel;
                if (callback != null && viewModel != null) {
                    androidx.lifecycle.MutableLiveData<com.calvabex.model.WeatherDataModel> viewModelWeatherDataModelLive = viewModel.getWeatherDataModelLive();
                    if (viewModelWeatherDataModelLive != null) {
                        com.calvabex.model.WeatherDataModel viewModelWeatherDataModelLiveValue = viewModelWeatherDataModelLive.getValue();
                        if (viewModelWeatherDataModelLiveValue != null) {
                            com.calvabex.model.Radar viewModelWeatherDataModelLiveRadar = viewModelWeatherDataModelLiveValue.getRadar();
                            if (viewModelWeatherDataModelLiveRadar != null) {
                                // callback.onDopplerClick(viewModel.weatherDataModelLive.getValue().radar.videoURL)
                                callback.onDopplerClick(viewModelWeatherDataModelLiveRadar.getVideoURL());
                            }
                        }
                    }
                }
                break;
            }
            // Map center hyperlink and image both send the radar maps page URL, with the same null
            // chain as the radar and doppler cases.
            case 9:
            case 10: {
                com.calvabex.presenter.DataBindingCallback callback = mCallback;
                com.calvabex.viewmodels.WeatherViewModel viewModel = mViewModel;
                if (callback != null && viewModel != null) {
                    androidx.lifecycle.MutableLiveData<com.calvabex.model.WeatherDataModel> viewModelWeatherDataModelLive = viewModel.getWeatherDataModelLive();
                    if (viewModelWeatherDataModelLive != null) {
                        com.calvabex.model.WeatherDataModel viewModelWeatherDataModelLiveValue = viewModelWeatherDataModelLive.getValue();
                        if (viewModelWeatherDataModelLiveValue != null) {
                            com.calvabex.model.Radar viewModelWeatherDataModelLiveRadar = viewModelWeatherDataModelLiveValue.getRadar();
                            if (viewModelWeatherDataModelLiveRadar != null) {
                                // callback.onMapCenterClick(viewModel.weatherDataModelLive.getValue().radar.mapsPageUrl)
                                callback.onMapCenterClick(viewModelWeatherDataModelLiveRadar.getMapsPageUrl());
                            }
                        }
                    }
                }
                break;
            }
            // viewMoreBtn click passes the clicked view itself instead of a model value; only a
            // non-null callback is required.
            case 11: {
                com.calvabex.presenter.DataBindingCallback callback = mCallback;
                if (callback != null) {
                    // callback.onViewMoreClicked(arg0)
                    callback.onViewMoreClicked(callbackArg_0);
                }
                break;
            }
            // Source ids outside 1 to 11 are ignored.
            default:
                break;
        }
    }
}
