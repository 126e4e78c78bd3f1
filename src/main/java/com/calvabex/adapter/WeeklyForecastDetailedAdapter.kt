/*
 * Binds a list of WeeklyForecast items into RecyclerView rows, one row per list entry, each with
 * an expandable details panel, and at most one row is open at a time. onCreateViewHolder inflates
 * the row layout, and the view holder looks up its child views once. onBindViewHolder then fills
 * those views from forecastList[position]. The shared mExpandedPosition field decides which row is
 * open. Tapping a row's arrow rewrites that field and asks the adapter to rebind the old and new
 * rows so both redraw.
 */
package com.calvabex.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvabex.mflib_common.R
import com.calvabex.weatherapi.WeeklyForecast

class WeeklyForecastDetailedAdapter(
    private val forecastList: List<WeeklyForecast>,
    private val parentFragment: Fragment
) : RecyclerView.Adapter<WeeklyForecastDetailedAdapter.WeeklyForecastDetailedViewHolder>() {

    /**
     * Index of the row whose details are shown. It starts at 0, so the first row opens expanded,
     * and -1 means no row is open. Changing it redraws nothing by itself, so the click handler
     * follows each change with notifyItemChanged calls.
     */
    var mExpandedPosition: Int = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeeklyForecastDetailedViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.weekly_forecast_detailed_view_layout, parent, false)
        return WeeklyForecastDetailedViewHolder(view)
    }

    override fun onBindViewHolder(holder: WeeklyForecastDetailedViewHolder, position: Int) {
        val forecast = forecastList[position]
        holder.weekDay.text = forecast.date
        holder.weekDayDescription.text = forecast.weatherDesc
        // Shows the maximum first, e.g. tempMax 25 and tempMin 14 give "25 / 14".
        holder.minMaxTemp.text = "${forecast.tempMax} / ${forecast.tempMin}"
        holder.weekPrecip.text = "${forecast.precipChance}%"

        // Loads the icon asynchronously into the ImageView and shows the placeholder drawable
        // until it arrives.
        Glide.with(holder.itemView.context)
            .load(forecast.weatherIconUrl)
            .placeholder(R.drawable.placeholder_image)
            .into(holder.weekWeatherCondition)

        // Only rows with a long or night description get the arrow and the panel. If both are
        // empty, the arrow is hidden with INVISIBLE, which keeps its space in the layout, and the
        // panel stays gone.
        if (!TextUtils.isEmpty(forecastList[position].weatherDescLong) || !TextUtils.isEmpty(forecastList[position].weatherDescNight)) {
            holder.forecast.text = validateString(forecastList[position].weatherDescLong)
            holder.overnight.text = validateString(forecastList[position].weatherDescNight)
            holder.sunrise.text = "Sunrise: " + validateString(forecastList[position].sunrise)
            holder.sunset.text = "Sunset: " + validateString(forecastList[position].sunset)

            // Each bind recomputes expansion from mExpandedPosition, so the arrow icon, the panel
            // visibility and the activated state all follow that one field.
            val isExpanded = position == mExpandedPosition
            holder.downArrow.visibility = View.VISIBLE
            holder.detailedWeatehr.visibility = if (isExpanded) View.VISIBLE else View.GONE
            holder.downArrow.setImageDrawable(
                if (isExpanded) AppCompatResources.getDrawable(
                    parentFragment.requireActivity(),
                    R.drawable.baseline_keyboard_arrow_up_24
                ) else AppCompatResources.getDrawable(
                    parentFragment.requireActivity(),
                    R.drawable.baseline_keyboard_arrow_down_24
                )
            )
            holder.detailedWeatehr.isActivated = isExpanded

            // Saves the old open index, then toggles: tapping an open row sets -1, and tapping a
            // closed row makes it the open one. Both the old and new rows are rebound so the old
            // one closes, e.g. with row 0 open, tapping row 3 rebinds rows 0 and 3 with
            // mExpandedPosition 3.
            holder.downArrow.setOnClickListener { view: View ->
                val temp = mExpandedPosition
                mExpandedPosition = if (isExpanded) -1 else position
                notifyItemChanged(temp)
                notifyItemChanged(mExpandedPosition)
            }
        } else {
            holder.downArrow.visibility = View.INVISIBLE
            holder.detailedWeatehr.visibility = View.GONE
        }
    }

    /**
     * Turns null or empty text into "-" so a missing field shows a dash. The !! is reached only
     * when isEmpty returned false, which means input is non-null.
     */
    fun validateString(input: String?): String {
        return if (TextUtils.isEmpty(input)) "-" else input!!
    }

    override fun getItemCount(): Int {
        return forecastList.size
    }

    /**
     * Looks up every child view once at creation, so later binds reuse these references instead of
     * searching the view tree each time.
     */
    class WeeklyForecastDetailedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val weekDay: TextView = itemView.findViewById(R.id.week_day)
        val weekDayDescription: TextView = itemView.findViewById(R.id.week_day_description)
        val minMaxTemp: TextView = itemView.findViewById(R.id.min_max_temp)
        val weekPrecip: TextView = itemView.findViewById(R.id.week_precip)
        val weekWeatherCondition: ImageView = itemView.findViewById(R.id.week_weather_condition)
        val downArrow: ImageView = itemView.findViewById(R.id.down_arrow)
        val detailedWeatehr: ConstraintLayout = itemView.findViewById(R.id.weather_details)
        val forecast: TextView = itemView.findViewById(R.id.forecast)
        val overnight: TextView = itemView.findViewById(R.id.overnight)
        val sunrise: TextView = itemView.findViewById(R.id.sunrise)
        val sunset: TextView = itemView.findViewById(R.id.sunset)
    }
}
