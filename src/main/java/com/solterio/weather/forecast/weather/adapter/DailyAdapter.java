/*
 * Builds the day rows from a list of DataDay values that the adapter does not copy. Each row is
 * formatted in the place's time zone, and temperatures are converted from Fahrenheit when the
 * Celsius unit is chosen. Clicks and touches are passed to the two listeners; either one may be
 * null.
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
import com.solterio.weather.forecast.weather.models.weather.DataDay;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.weather.OnCardClickListener;
import com.solterio.weather.forecast.weather.weather.OnItemTouchListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Day rows of the home page and the lock screen: weekday in the place's time zone, icon, summary,
 * min and max. A tap on a row reports its tvDayItem view and position.
 */
public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.ViewHolder> {

    private Context context;
    private ArrayList<DataDay> days;
    /**
     * Temperatures come in Fahrenheit; false makes toUnit convert them to Celsius.
     */
    private boolean fahrenheit;
    private OnCardClickListener clickListener;
    private OnItemTouchListener touchListener;
    private String timezone;

    public DailyAdapter(Context context, ArrayList<DataDay> days, String timezone, boolean fahrenheit,
                        OnCardClickListener clickListener, OnItemTouchListener touchListener) {
        this.context = context;
        this.days = days;
        this.fahrenheit = fahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
        // Pages redrawn before their forecast arrived pass no zone; rows exist only once it has.
        this.timezone = timezone;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_day, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DataDay day = days.get(position);
        // A new formatter is made for each bind because each adapter sets its own place's time
        // zone. "EEE dd/MM" gives text like "Mon 05/03" in an English locale.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE dd/MM", Locale.getDefault());
        dayFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        // Times are in seconds; the long multiply turns them into milliseconds without int
        // overflow.
        holder.dayText.setText(dayFormat.format(day.getTime() * 1000L));
        holder.iconImage.setImageResource(WeatherUtils.getIconResource(day.getIcon()));
        holder.summaryText.setText(WeatherUtils.getLocalizedSummary(day.getSummary(), context));
        // Shows "min° / max°". For example, with Fahrenheit on, a min of 55.4 and a max of 71.6
        // show as "55° / 72°".
        holder.temperatureText.setText(toUnit(day.getTemperatureMin()) + "° / " + toUnit(day.getTemperatureMax()) + "°");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it still matches after items move. It is
                // RecyclerView.NO_POSITION (-1) if the row has been removed.
                if (clickListener != null) clickListener.onDayItemClick(holder.dayText, holder.getAdapterPosition(), false);
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (touchListener != null) touchListener.onCardTouch(view, holder.getAdapterPosition());
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false;
            }
        });
    }

    private long toUnit(double fahrenheitValue) {
        // Math.round rounds halves up, so 20.5 gives 21 and -0.5 gives 0.
        return Math.round(fahrenheit ? fahrenheitValue : WeatherUtils.fahrenheitToCelsius(fahrenheitValue));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dayText;
        ImageView iconImage;
        TextView summaryText;
        TextView temperatureText;

        ViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.tvDayItem);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_day_icon);
            summaryText = (TextView) itemView.findViewById(R.id.tv_day_summary);
            temperatureText = (TextView) itemView.findViewById(R.id.tv_day_temperature);
        }
    }
}
