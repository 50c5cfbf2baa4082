/*
 * Builds a collapsible panel holding the temperature colour legend and a label for the unit in
 * use. initView loads the legend rows from RadarModelProvider and hands them, with the shared
 * AppSettings, to the chart adapter. It also registers this view as the click handler of the
 * toggle button. Each toggle click flips the expanded flag and changes the toggle icon, the
 * attached slide animation and the visibility of the content area together.
 */
package com.solterio.weather.forecast.weather.activities.radar.menu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solterio.weather.forecast.weather.activities.radar.RadarTypeListener;
import com.solterio.weather.forecast.weather.activities.radar.adapter.TemperatureChartAdapter;
import com.solterio.weather.forecast.weather.base.BaseLayout;
import com.solterio.weather.forecast.weather.models.AppSettings;
import com.solterio.weather.forecast.weather.models.radar.RadarModel;
import com.solterio.weather.forecast.weather.util.radar.RadarModelProvider;
import com.bgrealtimeforecast.weather.R;

import java.util.ArrayList;
import java.util.List;

public class TemperatureRadarView extends BaseLayout implements View.OnClickListener {

    private Context context;
    private RadarTypeListener parent;
    private View rootView;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private ImageView toggleIcon;
    private FrameLayout toggleButton;
    private LinearLayout contentView;
    /**
     * Starts false; the first toggle click sets it to true, which hides the content.
     */
    private boolean expanded = false;
    private RecyclerView recyclerView;
    private TemperatureChartAdapter temperatureAdapter;
    private List<RadarModel> temperatures = new ArrayList<>();
    private TextView unitLabel;
    private AppSettings settings;

    public TemperatureRadarView(Context context, RadarTypeListener parent, AppSettings settings) {
        super(context);
        this.context = context;
        this.parent = parent;
        this.settings = settings;
        inflateView();
    }

    public void inflateView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_temperature_radar, null);
        addView(rootView);
        initView();
    }

    @Override
    protected void initView() {

        temperatures.clear();
        // The list created when the field was initialised is replaced by the provider's list, and
        // that list is the one the adapter receives and displays.
        temperatures = RadarModelProvider.getRadarModels();

        toggleIcon = (ImageView) rootView.findViewById(R.id.iv_menu_chart_radar);
        contentView = (LinearLayout) rootView.findViewById(R.id.view_temperature_radar);
        toggleButton = (FrameLayout) rootView.findViewById(R.id.btn_menu_chart_radar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_temperature_radar);
        unitLabel = (TextView) rootView.findViewById(R.id.tv_type_temperate_radar);

        temperatureAdapter = new TemperatureChartAdapter(context, temperatures, settings);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(temperatureAdapter);
        temperatureAdapter.notifyDataSetChanged();

        toggleButton.setOnClickListener(this);

        // Only "F", in any case, shows the Fahrenheit label; any other setting is labelled
        // Celsius.
        if (settings.temperature.equalsIgnoreCase("F"))
            unitLabel.setText("° F");
        else
            unitLabel.setText("° C");
    }

    @Override
    public void onClick(View view) {
        // Only the toggle button is handled; clicks from any other view id fall through the switch
        // and do nothing.
        switch (view.getId()) {
            case R.id.btn_menu_chart_radar:
                // Both animations are loaded again on every click, so each toggle attaches a fresh
                // animation instance.
                slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
                slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                expanded = !expanded;
                // The expanded state shows the widen icon, attaches slide_up and makes the content
                // INVISIBLE, so it keeps its layout space. The collapsed state shows the compact
                // icon, attaches slide_down and makes the content VISIBLE again.
                if (expanded) {
                    toggleIcon.setImageResource(R.drawable.ic_button_widen);
                    contentView.setAnimation(slideUpAnimation);
                    contentView.setVisibility(View.INVISIBLE);
                } else {
                    toggleIcon.setImageResource(R.drawable.ic_button_compact);
                    contentView.setAnimation(slideDownAnimation);
                    contentView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
