/*
 * Shows a daily forecast in two linked forms: compact day rows built by getMainView inside
 * forecastRowsView, and a recycler of detailed rows whose adapter gets the same deduplicated list.
 * updateData posts to the main thread, keeps one forecast per calendar day in the given zone,
 * fills the adapter and rebuilds the compact rows. Tapping a compact row scrolls to that day at a
 * fixed 380 dp per detailed row, and scrolling the recycler or the scroll view moves the card
 * shadow through updateCardShadowsForScroll. The highlighted index is kept in
 * currentHighlightedPosition and mirrored into the BaronForecast singleton so a rebuild can
 * restore it. The drag transition stays disabled until enableMotion is called.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.utils.ImageUtil;
import com.mapbox.android.gestures.Utils;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Package-private view that owns both the compact row list and the detailed recycler, and keeps
 * exactly one compact card raised to mark the day in view.
 */
final class ForecastView extends BaseDataView {

    // Height of one expanded forecast row, in dp
    private static final float EXPANDED_HEIGHT_OF_RECYCLER_ROW__DP = 380.0F;

    private final ImageView dragViewIcon;
    private final View blankView;
    private final MotionLayout motionView;
    private final LinearLayout forecastRowsView;
    /**
     * Refers to the same instance as forecastRecyclerView; the constructor assigns it so that
     * expand and the scroll listener use it by role.
     */
    private final RecyclerView expandableView;
    private final RecyclerView forecastRecyclerView;
    private final NestedScrollView scrollView;
    private final TextView dailyView;
    private final View adViews;
    private final View line2;

    private TimeZone timeZone;

    /**
     * Optional listener; each highlight change and each compact-row tap calls tapForTabLayout(3)
     * on it when it is set.
     */
    TabLayoutAction delegate;

    private final SimpleDateFormat dayFormat;
    private final ForecastRecyclerViewAdapter mAdapter;

    /**
     * Static and read only in the constructor, so it must be set before a ForecastView is created
     * to have any effect, and it applies to every instance created after that.
     */
    public static boolean insetBottom = false;

    public ForecastView(Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        final View view = LayoutInflater.from(context).inflate(R.layout.view_forecast, this, true);
        motionView = findViewById(R.id.motionView);
        blankView = findViewById(R.id.blankView);
        dragViewIcon = findViewById(R.id.blankIcon);
        dailyView = findViewById(R.id.dailyView);
        adViews = findViewById(R.id.adViews);
        line2 = findViewById(R.id.line2);
        scrollView = findViewById(R.id.scrollView);
        // The drag transition starts disabled; only enableMotion turns it back on.
        motionView.getTransition(R.id.transition).setEnabled(false);

        forecastRecyclerView = findViewById(R.id.forecastRecyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager( getContext() );
        forecastRecyclerView.setLayoutManager(layoutManager);
        expandableView = forecastRecyclerView;
        // Index of the first detailed row in view; both scroll listeners compare against it so the
        // shadow moves only when the index changes, not on every pixel of scroll.
        firstElementPosition = 0;

        // Starts with an empty list; updateData later supplies both the forecasts and the time
        // zone through setData.
        mAdapter = new ForecastRecyclerViewAdapter(new ArrayList<>(), timeZone);
        expandableView.setAdapter(mAdapter);

        expandableView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The recycler reports its own first visible item, which is used directly as the
                // row index.
                final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (firstElementPosition != firstVisibleItemPosition){
                    firstElementPosition = firstVisibleItemPosition;
                    updateCardShadowsForScroll(firstElementPosition);
                }
            }
        });

        scrollView.setOnScrollChangeListener( new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Converts the scroll offset to a row index by integer division by the fixed row
                // height in pixels. Example: if dpToPx gives 760 px (380 dp at density 2), scrollY
                // 1600 gives 1600 / 760 = 2.
                final float dpToPx = Utils.dpToPx(EXPANDED_HEIGHT_OF_RECYCLER_ROW__DP);
                final int newIndex = scrollY / (int) dpToPx;

                if (firstElementPosition != newIndex){
                    firstElementPosition = newIndex;
                    updateCardShadowsForScroll( firstElementPosition );
                }

            }
        });

        forecastRowsView = view.findViewById(R.id.lv_forecast2);
        dayFormat = new SimpleDateFormat("EE", Locale.US);

        if (insetBottom){
            // Pads the bottom of the scroll view by the system bar and display cutout inset so the
            // last row sits above them, and consumes the insets so child views do not apply them
            // again.
            ViewCompat.setOnApplyWindowInsetsListener(scrollView, (view1, insets) -> {
                view1.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).bottom);
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }


    public void enableMotion(){
        motionView.getTransition(R.id.transition).setEnabled(true);

        dragViewIcon.setImageResource(R.drawable.ic_arrow_up);
        dragViewIcon.setBackgroundResource(R.drawable.bg_drag_view);

        // Passes every touch on the drag icon to the MotionLayout so dragging the icon drives the
        // transition; returning true keeps the rest of the gesture coming to this listener.
        dragViewIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                motionView.onTouchEvent( event );
                return true;
            }
        });

        // The ad views become visible only once motion is enabled.
        adViews.setVisibility(View.VISIBLE);

        motionView.addTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {

            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {

            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int id) {
                // At the end state the arrow points down; at any other completed state it points
                // up and the scroll view is sent back to the top, posted with a 150 ms delay.
                if (id == R.id.end) {
                    dragViewIcon.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    dragViewIcon.setImageResource(R.drawable.ic_arrow_up);
                    if (scrollView != null){

                        scrollView.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0,0);
                            }
                        },  150);

                    }
                }
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {

            }
        });
    }


    /**
     * May be called from any thread: all work, including the early return on empty data, runs
     * inside a runnable posted to the main looper, so the views change only after this method
     * returns.
     */
    public void updateData( final List<DailyForecast> dailyForecastList, TimeZone timezone) {

        // ensure on UI thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
                () -> {

                    // Keeps the first forecast seen for each day of year of the daytime end time,
                    // using the offset in effect now for the given zone, and drops entries with no
                    // daytime part or end time. Example: in a UTC-5 zone, ends at 23:00Z and at
                    // 01:00Z the next day both fall on the same local day, so only the first is
                    // kept.
                    List<DailyForecast> uniqueDailyForecastList = new ArrayList<>();
                    List<Integer> uniqueDays = new ArrayList<>();
                    for (DailyForecast forecast: dailyForecastList ) {
                        if(forecast.daytimeForecast != null && forecast.daytimeForecast.validEndExt != null) {
                            ZoneOffset offset = ZoneId.of(timezone.getID()).getRules().getOffset(LocalDateTime.now());
                            Integer day = forecast.daytimeForecast.validEndExt.withOffsetSameInstant(offset).getDayOfYear();
                            if (!uniqueDays.contains(day)) {
                                uniqueDays.add(day);
                                uniqueDailyForecastList.add(forecast);
                            }
                        }
                    }

                    // An empty result leaves the adapter and the existing compact rows untouched.
                    if (uniqueDailyForecastList.isEmpty()) {
                        return;
                    }

                    mAdapter.setData(uniqueDailyForecastList, timezone);
                    mAdapter.notifyDataSetChanged();

                    forecastRowsView.removeAllViews();
                    // Above 7 days the last day gets no compact row: 8 days give 7 rows, while 7
                    // days give 7 and 3 give 3.
                    final int mainViewsToCreate = uniqueDailyForecastList.size() > 7 ? uniqueDailyForecastList.size() - 1 : uniqueDailyForecastList.size();

                    for (int i = 0; i < mainViewsToCreate; i++) {
                        final DailyForecast thisDailyForecast = uniqueDailyForecastList.get(i);

                        final View mainView = getMainView(thisDailyForecast, timezone);
                        forecastRowsView.addView(mainView);
                        mainView.setClickable(true);

                        mainView.setFocusable(true);

                        // Copies the loop index into a final local so the click listener can
                        // capture it.
                        final int finalI = i;
                        mainView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (scrollView != null){
                                    // Scroll target is the row index times the row height in
                                    // pixels; with 760 px per row, tapping row 3 scrolls to 2280.
                                    int scrollPosition = (int) Utils.dpToPx(ForecastView.EXPANDED_HEIGHT_OF_RECYCLER_ROW__DP) * finalI;
                                    scrollView.scrollTo( 0, scrollPosition );

                                    // Remove shadows from all views
                                    for (int i = 0; i < forecastRowsView.getChildCount(); i++) {
                                        removeShadowFromCardViewAtIndex( i );
                                    }

                                    // Raising the tapped card also records its index in this view
                                    // and in the singleton.
                                    addShadowToCardViewAtIndex( finalI );

                                    if (delegate != null) {
                                        delegate.tapForTabLayout( 3 );
                                    }
                                }

                            }
                        });

                        final View viewRow = mainView.findViewById(R.id.viewRow);
                        // Rows alternate between two background colours, starting with the first
                        // at index 0.
                        if (i % 2 == 0) {
                            viewRow.setBackgroundColor( getResources().getColor( R.color.gray_f2 ));
                        }else {
                            viewRow.setBackgroundColor( getResources().getColor( R.color.white_fc ));
                        }

                        final CardView cardView = mainView.findViewById( R.id.cardView );

                        // The flag is read again for each row. When a row matches the stored
                        // position the flag is cleared in the singleton, so later rows in the same
                        // pass take the default branch, which raises only row 0, and therefore get
                        // no shadow.
                        userTappedForecastFromOverview = BaronForecast.getInstance().getUserTappedForecastFromOverview();
                        if (!userTappedForecastFromOverview) {
                            // Only the first row gets a shadow
                            if (i == 0) {
                                cardView.setCardElevation( 5f );
                                currentHighlightedPosition = 0;
                            }
                        } else {
                            // Local copy read from the singleton, shadowing the field; the field
                            // itself is set through ForecastView.this.
                            final int currentHighlightedPosition = BaronForecast.getInstance().getCurrentHighlightedForecastPosition();
                            if (i == currentHighlightedPosition ){
                                cardView.setCardElevation( 5f );
                                ForecastView.this.currentHighlightedPosition = i;
                                // Brings the matching detailed row into view in the recycler as
                                // well.
                                forecastRecyclerView.getLayoutManager().scrollToPosition( i );
                                BaronForecast.getInstance().setUserTappedForecastFromOverview( false );
                            }
                        }

                    }

                }

        );

    }

    private int currentHighlightedPosition;
    private int firstElementPosition;
    private boolean userTappedForecastFromOverview;
    /**
     * Lowers the card at the current highlight and raises the one at newIndex. If newIndex has no
     * compact row, such as the eighth day when only seven rows exist, the add step returns early,
     * leaving no card raised and currentHighlightedPosition unchanged, while the delegate is still
     * notified.
     */
    public void updateCardShadowsForScroll( int newIndex ) {

        removeShadowFromCardViewAtIndex( currentHighlightedPosition );

        addShadowToCardViewAtIndex( newIndex );

        if (delegate != null) {
            delegate.tapForTabLayout( 3 );
        }

    }

    /**
     * An index outside the row list gives a null child and returns before any state changes;
     * otherwise both the field and the singleton take the new index.
     */
    public void addShadowToCardViewAtIndex( int index ) {

        final View child = forecastRowsView.getChildAt( index );
        if(child == null) return;

        final CardView cardView = child.findViewById( R.id.cardView );
        child.findViewById( R.id.cardView );

        cardView.setCardElevation( 5f );

        currentHighlightedPosition = index;
        BaronForecast.getInstance().setCurrentHighlightedForecastPosition( index );
    }

    /**
     * Only resets the elevation; currentHighlightedPosition is left as it was and is updated by
     * the next add.
     */
    public void removeShadowFromCardViewAtIndex( int index )  {

        final View child = forecastRowsView.getChildAt( index );
        if(child == null) return;

        final CardView cardView = child.findViewById( R.id.cardView );
        if( cardView == null) return;

        cardView.setCardElevation( 0f );
    }


    /**
     * Shows the detailed recycler and the blank drag area, and hides the daily header and its
     * divider line.
     */
    public void expand() {
        expandableView.setVisibility(VISIBLE);
        dailyView.setVisibility(GONE);
        line2.setVisibility(GONE);
        blankView.setVisibility(VISIBLE);
    }

    /**
     * Inflates one compact row for a forecast. A day part counts as present only when it exists
     * and has a weather code: with a daytime part the title, high, precipitation and icon are
     * filled in, otherwise only the day icon is hidden. A missing night part shows an unavailable
     * icon and dashes. Every card starts flat so that updateData alone decides which one is
     * raised.
     */
    @SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
    public View getMainView( final DailyForecast thisDailyForecast, TimeZone timezone) {

        // Passing this as parent with attachToRoot false gives the row layout params from this
        // view, while the caller adds it to forecastRowsView.
        final View cardViewContainer = LayoutInflater.from(getContext()).inflate(R.layout.rowview_mainforecast, this, false);

        final CardView cardView = cardViewContainer.findViewById( R.id.cardView );
        cardView.setCardElevation( 0f );

        final TextView tv_ForecastTitle = cardViewContainer.findViewById(R.id.tv_ForecastTitle);
        final TextView tv_forecastHigh = cardViewContainer.findViewById(R.id.tv_forecastHigh);
        final TextView tv_forecastPrecipDay = cardViewContainer.findViewById(R.id.tv_forecastPrecipDay);
        final ImageView iv_forecastIconDay = cardViewContainer.findViewById(R.id.iv_forecastIconDay);
        final TextView tv_forecastLow = cardViewContainer.findViewById(R.id.tv_forecastLow);
        final TextView tv_forecastPrecipNight = cardViewContainer.findViewById(R.id.tv_forecastPrecipNight);
        final ImageView iv_forecastIconNight = cardViewContainer.findViewById(R.id.iv_forecastIconNight);

        Units temperatureUnits = BaronForecast.getInstance().getTemperatureUnits();

        DailyForecast.Forecast dayForecast = thisDailyForecast.daytimeForecast;
        if (dayForecast != null && dayForecast.weatherCodeValue != null) {
            // The title is set only when an end time exists, formatted as a three-letter US day
            // name in the same zone offset used for deduplication.
            if (thisDailyForecast.daytimeForecast.validEndExt != null) {
                ZoneOffset offset = ZoneId.of(timezone.getID()).getRules().getOffset(LocalDateTime.now());
                String shortText = thisDailyForecast.daytimeForecast.validEndExt.withOffsetSameInstant(offset).format(DateTimeFormatter.ofPattern("EEE").withLocale(Locale.US));
                tv_ForecastTitle.setText(shortText);
            }
            // The temperature in the user's units is rounded to a whole number and followed by the
            // º sign; for example 71.6 shows as "72º".
            tv_forecastHigh.setText( String.format( Locale.US, "%d\u00ba", Math.round(thisDailyForecast.daytimeForecast.temperature.getValue(temperatureUnits, temperatureUnits))));
            if (dayForecast.precipitationProbability!= null) {
                // The source probability is rounded and given a percent sign; 39.5 shows as "40%".
                // Without a probability the field shows a bare " %".
                tv_forecastPrecipDay.setText( String.format( Locale.US, "%d%%", Math.round(dayForecast.precipitationProbability.getSourceValue())));
            }
            else {
                tv_forecastPrecipDay.setText(" %");
            }
            iv_forecastIconDay.setImageResource(ImageUtil.getSybeMexIcon(dayForecast.weatherCodeValue, false));
        } else {
            iv_forecastIconDay.setVisibility(GONE);
        }

        DailyForecast.Forecast nightForecast = thisDailyForecast.nighttimeForecast;
        if (nightForecast != null && nightForecast.weatherCodeValue != null) {
            tv_forecastLow.setText(String.format( Locale.US, "%d\u00ba",  Math.round(thisDailyForecast.nighttimeForecast.temperature.getValue(temperatureUnits, temperatureUnits) )));

            if (nightForecast.precipitationProbability != null){
                tv_forecastPrecipNight.setText(String.format( Locale.US, "%d%%",  Math.round( thisDailyForecast.nighttimeForecast.precipitationProbability.getSourceValue() )));
            }
            else {
                tv_forecastPrecipNight.setText(" %");
            }

            // The second argument is true for the night icon and false for the day icon.
            iv_forecastIconNight.setImageResource(ImageUtil.getSybeMexIcon(nightForecast.weatherCodeValue, true));
        }
        else {
            // A missing night part or night weather code gives the unavailable icon and dashes for
            // both the low and the precipitation.
            iv_forecastIconNight.setImageResource(R.drawable.na);
            tv_forecastPrecipNight.setText("---");
            tv_forecastLow.setText("---");
        }

        return cardViewContainer;
    }

}
