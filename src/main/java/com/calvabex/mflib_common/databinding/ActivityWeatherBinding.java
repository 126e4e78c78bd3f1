/*
 * Typed view holder for the `activity_weather` layout, built on `ViewDataBinding`. It exposes one
 * final field per view that has an id and holds two bindable variables: a `DataBindingCallback`
 * and a `WeatherViewModel`. Callers get an instance from the static `inflate` overloads, which
 * build the view tree from `R.layout.activity_weather`, or from `bind`, which wraps a view already
 * inflated from that layout. The constructor receives every view already looked up and only stores
 * the references. The abstract setters for the two variables are left to a concrete subclass,
 * which fills the protected fields that the getters read.
 */
package com.calvabex.mflib_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.calvabex.mflib_common.R;
import com.calvabex.presenter.DataBindingCallback;
import com.calvabex.viewmodels.WeatherViewModel;

/**
 * Abstract because the variable setters are implemented elsewhere; code that uses it should depend
 * only on the public fields and accessors declared here.
 */
public abstract class ActivityWeatherBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintViewInsideScroller;

  @NonNull
  public final AppCompatTextView curCondition;

  @NonNull
  public final AppCompatImageView curConditionImg;

  @NonNull
  public final ConstraintLayout currentConditionContainer;

  @NonNull
  public final AppCompatTextView day;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final AppCompatTextView detailForecast;

  @NonNull
  public final AppCompatTextView detailForecastTitle;

  /**
   * Plain `View` dividers need no typed API; `sixth` below is also a plain `View` of the same
   * kind.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatTextView doneBtn;

  @NonNull
  public final ConstraintLayout dopplerHolder;

  @NonNull
  public final AppCompatImageView dopplerImage;

  @NonNull
  public final AppCompatTextView dopplerTitle;

  @NonNull
  public final AppCompatTextView dopplerTitleHyperlink;

  @NonNull
  public final AppCompatTextView feelsLike;

  @NonNull
  public final View fifthDivider;

  @NonNull
  public final View firstDivider;

  @NonNull
  public final View fourthDivider;

  @NonNull
  public final FrameLayout fullScreenplayerHolder;

  /**
   * A ConstraintLayout `Group` changes the visibility of all the views it references at once, so
   * hide or show that set through this field rather than view by view.
   */
  @NonNull
  public final Group groupOfEmptyViews;

  /**
   * Guidelines only position other views in a ConstraintLayout and draw nothing themselves.
   */
  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final AppCompatImageView headerImage;

  @NonNull
  public final AppCompatTextView headerText;

  /**
   * Text view, separate from `hourlyForecast` just below, which is the `RecyclerView`; the two
   * names differ by one letter, so check which one is meant.
   */
  @NonNull
  public final AppCompatTextView hourleyForecast;

  /**
   * The list itself; `hourlyForecastContainer` is its surrounding layout.
   */
  @NonNull
  public final RecyclerView hourlyForecast;

  @NonNull
  public final ConstraintLayout hourlyForecastContainer;

  @NonNull
  public final AppCompatTextView humidity;

  @NonNull
  public final AppCompatTextView icontrolRadar;

  @NonNull
  public final AppCompatTextView icontrolRadarHyperlink;

  @NonNull
  public final AppCompatImageView icontrolRadarImage;

  /**
   * `ShapeableImageView` from the Material library, so its corner shape is set through shape
   * appearance rather than by clipping.
   */
  @NonNull
  public final ShapeableImageView ivNoDataThumbnail;

  @NonNull
  public final AppCompatTextView location;

  @NonNull
  public final RelativeLayout locationNameHolder;

  @NonNull
  public final ProgressBar mainProgress;

  @NonNull
  public final AppCompatImageView manageWeatherAlert;

  @NonNull
  public final ConstraintLayout mapCenterHolder;

  @NonNull
  public final AppCompatTextView mapCenterHyperlink;

  @NonNull
  public final AppCompatImageView mapCenterImage;

  @NonNull
  public final AppCompatTextView mapCenterTitle;

  @NonNull
  public final AppCompatTextView minMax;

  @NonNull
  public final View paddingView;

  @NonNull
  public final ConstraintLayout parentConstraintView;

  @NonNull
  public final AppCompatImageView playIcon;

  @NonNull
  public final AppCompatImageView playIconDoppler;

  /**
   * `precip` and `precipitation` are two separate text views; writing to one does not update the
   * other.
   */
  @NonNull
  public final AppCompatTextView precip;

  @NonNull
  public final AppCompatTextView precipitation;

  @NonNull
  public final AppCompatTextView pressure;

  @NonNull
  public final ConstraintLayout radarHolder;

  /**
   * Four guidelines that other views in the layout can be constrained to.
   */
  @NonNull
  public final Guideline recyclerViewGuideline1;

  @NonNull
  public final Guideline recyclerViewGuideline2;

  @NonNull
  public final Guideline recyclerViewGuideline3;

  @NonNull
  public final Guideline recyclerViewGuideline4;

  /**
   * `SwipeRefreshLayout` fires its refresh listener on a pull gesture, and its spinner stays until
   * `setRefreshing(false)` is called.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final NestedScrollView scroller;

  @NonNull
  public final AppCompatImageView searchIcon;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final View sixth;

  @NonNull
  public final AppCompatTextView temp;

  @NonNull
  public final AppCompatTextView tempret;

  @NonNull
  public final View thirdDivider;

  /**
   * Declared as a framework `TextView`, unlike the AppCompat text views elsewhere in this class.
   */
  @NonNull
  public final TextView tvNoData;

  @NonNull
  public final ConstraintLayout videoForecastHolder;

  @NonNull
  public final RelativeLayout videoForecastLayout;

  @NonNull
  public final AppCompatImageView videoForecastThumbnail;

  @NonNull
  public final AppCompatTextView videoForecastTitle;

  @NonNull
  public final ProgressBar videoLoading;

  @NonNull
  public final AppCompatButton viewMoreBtn;

  @NonNull
  public final FrameLayout weatherAdContainer;

  @NonNull
  public final ConstraintLayout weatherHeader;

  /**
   * Weekly list; `weeklyForecastContainer` and `weeklyForecastTitle` are its holder and heading.
   */
  @NonNull
  public final RecyclerView weeklyForecast;

  @NonNull
  public final ConstraintLayout weeklyForecastContainer;

  @NonNull
  public final AppCompatTextView weeklyForecastTitle;

  @NonNull
  public final AppCompatTextView wind;

  @NonNull
  public final AppCompatTextView windDirection;

  @NonNull
  public final AppCompatTextView windSpeed;

  @Bindable
  protected DataBindingCallback mCallback;

  /**
   * View model variable read by the layout's expressions; `getViewModel` returns null until one is
   * set.
   */
  @Bindable
  protected WeatherViewModel mViewModel;

  /**
   * `_localFieldCount` is passed to `ViewDataBinding` and sets how many observable locals the base
   * class tracks; the view arguments come in the same order as the fields.
   */
  protected ActivityWeatherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintViewInsideScroller, AppCompatTextView curCondition,
      AppCompatImageView curConditionImg, ConstraintLayout currentConditionContainer,
      AppCompatTextView day, AppCompatTextView description, AppCompatTextView detailForecast,
      AppCompatTextView detailForecastTitle, View divider, AppCompatTextView doneBtn,
      ConstraintLayout dopplerHolder, AppCompatImageView dopplerImage,
      AppCompatTextView dopplerTitle, AppCompatTextView dopplerTitleHyperlink,
      AppCompatTextView feelsLike, View fifthDivider, View firstDivider, View fourthDivider,
      FrameLayout fullScreenplayerHolder, Group groupOfEmptyViews, Guideline guideline2,
      AppCompatImageView headerImage, AppCompatTextView headerText,
      AppCompatTextView hourleyForecast, RecyclerView hourlyForecast,
      ConstraintLayout hourlyForecastContainer, AppCompatTextView humidity,
      AppCompatTextView icontrolRadar, AppCompatTextView icontrolRadarHyperlink,
      AppCompatImageView icontrolRadarImage, ShapeableImageView ivNoDataThumbnail,
      AppCompatTextView location, RelativeLayout locationNameHolder, ProgressBar mainProgress,
      AppCompatImageView manageWeatherAlert, ConstraintLayout mapCenterHolder,
      AppCompatTextView mapCenterHyperlink, AppCompatImageView mapCenterImage,
      AppCompatTextView mapCenterTitle, AppCompatTextView minMax, View paddingView,
      ConstraintLayout parentConstraintView, AppCompatImageView playIcon,
      AppCompatImageView playIconDoppler, AppCompatTextView precip, AppCompatTextView precipitation,
      AppCompatTextView pressure, ConstraintLayout radarHolder, Guideline recyclerViewGuideline1,
      Guideline recyclerViewGuideline2, Guideline recyclerViewGuideline3,
      Guideline recyclerViewGuideline4, SwipeRefreshLayout refreshLayout,
      NestedScrollView scroller, AppCompatImageView searchIcon, View secondDivider, View sixth,
      AppCompatTextView temp, AppCompatTextView tempret, View thirdDivider, TextView tvNoData,
      ConstraintLayout videoForecastHolder, RelativeLayout videoForecastLayout,
      AppCompatImageView videoForecastThumbnail, AppCompatTextView videoForecastTitle,
      ProgressBar videoLoading, AppCompatButton viewMoreBtn, FrameLayout weatherAdContainer,
      ConstraintLayout weatherHeader, RecyclerView weeklyForecast,
      ConstraintLayout weeklyForecastContainer, AppCompatTextView weeklyForecastTitle,
      AppCompatTextView wind, AppCompatTextView windDirection, AppCompatTextView windSpeed) {
    // Must run first so the base class owns `_root` and the binding component before any field is
    // used.
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintViewInsideScroller = constraintViewInsideScroller;
    this.curCondition = curCondition;
    this.curConditionImg = curConditionImg;
    this.currentConditionContainer = currentConditionContainer;
    this.day = day;
    this.description = description;
    this.detailForecast = detailForecast;
    this.detailForecastTitle = detailForecastTitle;
    this.divider = divider;
    this.doneBtn = doneBtn;
    this.dopplerHolder = dopplerHolder;
    this.dopplerImage = dopplerImage;
    this.dopplerTitle = dopplerTitle;
    this.dopplerTitleHyperlink = dopplerTitleHyperlink;
    this.feelsLike = feelsLike;
    this.fifthDivider = fifthDivider;
    this.firstDivider = firstDivider;
    this.fourthDivider = fourthDivider;
    this.fullScreenplayerHolder = fullScreenplayerHolder;
    this.groupOfEmptyViews = groupOfEmptyViews;
    this.guideline2 = guideline2;
    this.headerImage = headerImage;
    this.headerText = headerText;
    this.hourleyForecast = hourleyForecast;
    this.hourlyForecast = hourlyForecast;
    this.hourlyForecastContainer = hourlyForecastContainer;
    this.humidity = humidity;
    this.icontrolRadar = icontrolRadar;
    this.icontrolRadarHyperlink = icontrolRadarHyperlink;
    this.icontrolRadarImage = icontrolRadarImage;
    this.ivNoDataThumbnail = ivNoDataThumbnail;
    this.location = location;
    this.locationNameHolder = locationNameHolder;
    this.mainProgress = mainProgress;
    this.manageWeatherAlert = manageWeatherAlert;
    this.mapCenterHolder = mapCenterHolder;
    this.mapCenterHyperlink = mapCenterHyperlink;
    this.mapCenterImage = mapCenterImage;
    this.mapCenterTitle = mapCenterTitle;
    this.minMax = minMax;
    this.paddingView = paddingView;
    this.parentConstraintView = parentConstraintView;
    this.playIcon = playIcon;
    this.playIconDoppler = playIconDoppler;
    this.precip = precip;
    this.precipitation = precipitation;
    this.pressure = pressure;
    this.radarHolder = radarHolder;
    this.recyclerViewGuideline1 = recyclerViewGuideline1;
    this.recyclerViewGuideline2 = recyclerViewGuideline2;
    this.recyclerViewGuideline3 = recyclerViewGuideline3;
    this.recyclerViewGuideline4 = recyclerViewGuideline4;
    this.refreshLayout = refreshLayout;
    this.scroller = scroller;
    this.searchIcon = searchIcon;
    this.secondDivider = secondDivider;
    this.sixth = sixth;
    this.temp = temp;
    this.tempret = tempret;
    this.thirdDivider = thirdDivider;
    this.tvNoData = tvNoData;
    this.videoForecastHolder = videoForecastHolder;
    this.videoForecastLayout = videoForecastLayout;
    this.videoForecastThumbnail = videoForecastThumbnail;
    this.videoForecastTitle = videoForecastTitle;
    this.videoLoading = videoLoading;
    this.viewMoreBtn = viewMoreBtn;
    this.weatherAdContainer = weatherAdContainer;
    this.weatherHeader = weatherHeader;
    this.weeklyForecast = weeklyForecast;
    this.weeklyForecastContainer = weeklyForecastContainer;
    this.weeklyForecastTitle = weeklyForecastTitle;
    this.wind = wind;
    this.windDirection = windDirection;
    this.windSpeed = windSpeed;
  }

  /**
   * A concrete subclass decides how the callback is stored and whether bound expressions are
   * re-run.
   */
  public abstract void setCallback(@Nullable DataBindingCallback callback);

  /**
   * Returns whatever was last stored in `mCallback`, or null if nothing has been set.
   */
  @Nullable
  public DataBindingCallback getCallback() {
    return mCallback;
  }

  /**
   * Setting a new view model is how the layout gets data; passing null is allowed by the
   * annotation.
   */
  public abstract void setViewModel(@Nullable WeatherViewModel viewModel);

  @Nullable
  public WeatherViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Same contract as `LayoutInflater.inflate`: with `attachToRoot` true the new tree is added to
   * `root`, and with false `root` only supplies layout parameters.
   */
  @NonNull
  public static ActivityWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the application-wide default binding component from `DataBindingUtil`.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload that takes an explicit binding component instead of the default.
   */
  @Deprecated
  @NonNull
  public static ActivityWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // `inflateInternal` inflates `R.layout.activity_weather` and returns the binding for it, typed
    // through the explicit generic argument.
    return ViewDataBinding.<ActivityWeatherBinding>inflateInternal(inflater, R.layout.activity_weather, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the new root is not attached anywhere and the caller must add it,
   * for example with `setContentView`.
   */
  @NonNull
  public static ActivityWeatherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes null and false for root and attach, matching the single-argument overload above.
    return ViewDataBinding.<ActivityWeatherBinding>inflateInternal(inflater, R.layout.activity_weather, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from `activity_weather`, using the default component.
   */
  @NonNull
  public static ActivityWeatherBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWeatherBinding bind(@NonNull View view, @Nullable Object component) {
    // The base `bind` is keyed by the layout id, and its result is cast to this type; the view
    // passed in must come from this layout.
    return (ActivityWeatherBinding)bind(component, view, R.layout.activity_weather);
  }
}
