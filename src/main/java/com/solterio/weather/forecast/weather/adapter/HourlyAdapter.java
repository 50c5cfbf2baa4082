/*
 * Builds the hour cards from a list of DataHour values that the adapter does not copy. Each time
 * is formatted through DateUtils.formatDate with the place's offset and the 12- or 24-hour
 * pattern, and each temperature is shown in the chosen unit. Clicks go to the ItemClickHandler and
 * touches to the OnItemTouchListener; either one may be null.
 */
package com.solterio.weather.forecast.weather.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bgrealtimeforecast.weather.R;
import com.solterio.weather.forecast.weather.models.weather.DataHour;
import com.solterio.weather.forecast.weather.util.DateUtils;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.weather.ItemClickHandler;
import com.solterio.weather.forecast.weather.weather.OnItemTouchListener;

import java.util.ArrayList;

/**
 * Hour cards of the home page and the lock screen: time at the place's offset, icon, temperature.
 */
public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.ViewHolder> {

    private Context context;
    private ArrayList<DataHour> hours;
    /**
     * Passed unchanged to DateUtils.formatDate with each card's time.
     */
    private int timeOffset;
    private boolean fahrenheit;
    private boolean timeFormat12;
    private ItemClickHandler clickHandler;
    private OnItemTouchListener touchListener;

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean fahrenheit, boolean timeFormat12,
                         ItemClickHandler clickHandler, OnItemTouchListener touchListener) {
        this.context = context;
        this.hours = hours;
        this.timeOffset = timeOffset;
        this.fahrenheit = fahrenheit;
        this.timeFormat12 = timeFormat12;
        this.clickHandler = clickHandler;
        this.touchListener = touchListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hour, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DataHour hour = hours.get(position);
        // Seconds times 1000L gives milliseconds as a long. "hh:mm a" shows text like "03:00 PM",
        // and "HH:mm" shows "15:00".
        holder.timeText.setText(DateUtils.formatDate(hour.getTime() * 1000L, timeOffset, timeFormat12 ? "hh:mm a" : "HH:mm"));
        holder.iconImage.setImageResource(WeatherUtils.getIconResource(hour.getIcon()));
        // Values come in Fahrenheit and are converted only when Celsius is chosen. Math.round then
        // rounds halves up, so 20.5 shows as "21°".
        holder.temperatureText.setText(Math.round(fahrenheit ? hour.getTemperature() : WeatherUtils.fahrenheitToCelsius(hour.getTemperature())) + "°");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the card view is passed on; unlike the day rows, no position is reported.
                if (clickHandler != null) clickHandler.onItemClick(view, false);
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (touchListener != null) touchListener.onCardTouch(view, holder.getAdapterPosition());
                // Returning false leaves the touch unconsumed, so the click listener still fires.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        ImageView iconImage;
        TextView temperatureText;

        ViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_hour_time);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_hour_icon);
            temperatureText = (TextView) itemView.findViewById(R.id.tv_hour_temperature);
        }
    }
}
