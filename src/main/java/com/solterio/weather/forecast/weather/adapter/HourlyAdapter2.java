/*
 * Feeds a list view with one row per forecast hour or per forecast day, chosen once at
 * construction by cardId. items() sends getCount and getItem to the same list that getView reads,
 * so the three always agree. getView inflates or reuses item_list_weather and fills time,
 * temperature, icon and localized summary for both kinds; it fills precipitation chance and wind
 * only for hours. Values arrive in Fahrenheit and mph and are converted to the chosen units while
 * binding.
 */
package com.solterio.weather.forecast.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bgrealtimeforecast.weather.R;
import com.solterio.weather.forecast.weather.models.weather.DataDay;
import com.solterio.weather.forecast.weather.models.weather.DataHour;
import com.solterio.weather.forecast.weather.util.DateUtils;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.weather.CardIds;

import java.util.ArrayList;

/**
 * Rows of the hourly and daily list screens. cardId picks the list: CardIds.hourlyCardId shows the
 * hours, CardIds.dailyCardId the days. Times are shown at the place's offset (ms).
 */
public class HourlyAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * The lists are held by reference, so later changes by the caller show on the next getCount
     * and getView once notifyDataSetChanged is called.
     */
    private ArrayList<Object> hours;
    private ArrayList<Object> days;
    private int offset;
    private int cardId;
    private boolean fahrenheit;
    private boolean kmDistance;
    private boolean timeFormat12;

    public HourlyAdapter2(Context context, ArrayList<Object> hours, ArrayList<Object> days, String timeZone, int offset, int cardId,
                          boolean fahrenheit, boolean kmDistance, boolean timeFormat12) {
        this.context = context;
        this.hours = hours;
        this.days = days;
        this.offset = offset;
        this.cardId = cardId;
        this.fahrenheit = fahrenheit;
        this.kmDistance = kmDistance;
        this.timeFormat12 = timeFormat12;
    }

    /**
     * Any cardId other than hourlyCardId falls to days, so an unknown id shows the daily list.
     */
    private ArrayList<Object> items() {
        return cardId == CardIds.hourlyCardId ? hours : days;
    }

    @Override
    public int getCount() {
        return items().size();
    }

    @Override
    public Object getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when there is no row to recycle; a recycled row is refilled below, so each
        // branch must set every view it shows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_weather, parent, false);
        }
        TextView timeText = (TextView) convertView.findViewById(R.id.tv_list_time);
        TextView temperatureText = (TextView) convertView.findViewById(R.id.tv_list_temperature);
        String icon, summary;
        if (cardId == CardIds.hourlyCardId) {
            DataHour hour = (DataHour) hours.get(position);
            // Seconds times 1000 give the milliseconds formatDate takes, e.g. 1700000000 becomes
            // 1700000000000; the pattern follows the 12- or 24-hour setting.
            timeText.setText(DateUtils.formatDate(hour.getTime() * 1000L, offset, timeFormat12 ? "EEE hh:mm a" : "EEE HH:mm"));
            // The precipitation line below scales a 0..1 probability, so 0.35 shows as 35%.
            temperatureText.setText(toUnit(hour.getTemperature()) + "°");
            ((TextView) convertView.findViewById(R.id.tv_list_precip)).setText(Math.round(hour.getPrecipProbability() * 100) + "%");
            // Wind arrives in mph: km/h, or m/s when chosen, once distances are metric, as on the home page.
            String wind;
            // With miles kept, 12.4 mph shows as 12; the metric branches convert first and round
            // once, on the converted value.
            if (!kmDistance) {
                wind = Math.round(hour.getWindSpeed()) + " " + context.getString(R.string.MPH);
            } else if (WeatherUtils.usesMetersPerSecond(context)) {
                wind = Math.round(WeatherUtils.toMetersPerSecond(hour.getWindSpeed())) + " " + context.getString(R.string.distance_mpers);
            } else {
                wind = Math.round(WeatherUtils.toKilometersPerHour(hour.getWindSpeed())) + " " + context.getString(R.string.distance_km);
            }
            ((TextView) convertView.findViewById(R.id.tv_list_wind)).setText(wind);
            icon = hour.getIcon();
            summary = hour.getSummary();
        } else {
            DataDay day = (DataDay) days.get(position);
            // Days use a fixed day/month pattern with no hour, so the 12-hour setting does not
            // apply here.
            timeText.setText(DateUtils.formatDate(day.getTime() * 1000L, offset, "EEE dd/MM"));
            temperatureText.setText(toUnit(day.getTemperatureMin()) + "° / " + toUnit(day.getTemperatureMax()) + "°");
            icon = day.getIcon();
            summary = day.getSummary();
        }
        ((ImageView) convertView.findViewById(R.id.iv_list_icon)).setImageResource(WeatherUtils.getIconResource(icon));
        ((TextView) convertView.findViewById(R.id.tv_list_summary)).setText(WeatherUtils.getLocalizedSummary(summary, context));
        return convertView;
    }

    /**
     * Input is always Fahrenheit; the result is a whole number in the chosen scale, rounded half
     * up as Math.round does, so 71.5 gives 72.
     */
    private long toUnit(double fahrenheitValue) {
        return Math.round(fahrenheit ? fahrenheitValue : WeatherUtils.fahrenheitToCelsius(fahrenheitValue));
    }
}
