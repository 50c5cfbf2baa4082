/*
 * Fills a vertical legend of temperature rows, each showing a minimum and a maximum value beside a
 * coloured bar. Values are stored in Celsius on each model. They are shown unchanged or converted
 * to Fahrenheit, depending on the unit string in the shared AppSettings. The bar colour depends
 * only on the row position, in bands of mostly three rows, so the order of the list decides which
 * colour each range gets.
 */
package com.solterio.weather.forecast.weather.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solterio.weather.forecast.weather.models.AppSettings;
import com.solterio.weather.forecast.weather.models.radar.RadarModel;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.bgrealtimeforecast.weather.R;

import java.util.List;

public class TemperatureChartAdapter extends RecyclerView.Adapter<TemperatureChartAdapter.TemperatureViewHolder> {

    private Context context;
    private List<RadarModel> models;
    private AppSettings settings;

    public TemperatureChartAdapter(Context context, List<RadarModel> models, AppSettings settings) {
        this.context = context;
        this.models = models;
        this.settings = settings;
    }

    @Override
    public TemperatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart, parent, false);
        return new TemperatureViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TemperatureViewHolder holder, final int position) {

        // Only "C", in any case, shows the stored Celsius values unchanged, turned into text by
        // appending them to an empty string. Every other unit value takes the Fahrenheit branch.
        if (settings.temperature.equalsIgnoreCase("C")) {
            holder.minTemperatureView.setText(models.get(position).minTemperature + "");
            holder.maxTemperatureView.setText(models.get(position).maxTemperature + "");
        } else {
            // Each converted value is rounded to the nearest whole number by Math.round before
            // WeatherUtils.formatTemperature turns it into text. For example, 70.7 becomes 71 and
            // 70.4 becomes 70.
            long minFahrenheit = Math.round(WeatherUtils.celsiusToFahrenheit(models.get(position).minTemperature));
            long maxFahrenheit = Math.round(WeatherUtils.celsiusToFahrenheit(models.get(position).maxTemperature));

            holder.minTemperatureView.setText(
                    WeatherUtils.formatTemperature(minFahrenheit));
            holder.maxTemperatureView.setText(WeatherUtils.formatTemperature(
                    maxFahrenheit));
        }

        // Positions 0–2, 3–5, 6–8, 9–11, 12–14 and 15–17 take three rows each, 18–19 take only
        // two, then come 20–22 and 23–25, and 26–30 take five. For example, position 19 gets
        // color15 and position 20 gets color16. A position above 30 matches no branch, so this
        // bind sets no colour for it.
        if (position >= 0 && position < 3) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color3));
        } else if (position >= 3 && position < 6) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color5));
        } else if (position >= 6 && position < 9) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color7));
        } else if (position >= 9 && position < 12) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color9));
        } else if (position >= 12 && position < 15) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color11));
        } else if (position >= 15 && position < 18) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color13));
        } else if (position >= 18 && position < 20) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color15));
        } else if (position >= 20 && position < 23) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color16));
        } else if (position >= 23 && position < 26) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color17));
        } else if (position >= 26 && position <= 30) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color18));
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public class TemperatureViewHolder extends RecyclerView.ViewHolder {

        TextView minTemperatureView;
        TextView maxTemperatureView;

        LinearLayout colorBar;

        public TemperatureViewHolder(View itemView) {
            super(itemView);
            minTemperatureView = (TextView) itemView.findViewById(R.id.tv_temperature_chart_left);
            maxTemperatureView = (TextView) itemView.findViewById(R.id.tv_temperature_chart_right);
            colorBar = (LinearLayout) itemView.findViewById(R.id.ll_temperature_chart);
        }
    }
}
