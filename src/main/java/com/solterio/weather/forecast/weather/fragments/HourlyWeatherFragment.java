/*
 * Shows one day's hourly forecast for a place. newInstance packs the name, time zone, coordinates
 * and a time in seconds into arguments. onCreate unpacks them and creates a WeatherFetcher, and
 * onCreateView inflates the list layout, binds the views and calls loadWeather. loadWeather uses
 * cached hourly data for that time when it has some, and otherwise asks the fetcher, whose reply
 * comes back through onWeatherResult. Both paths end in showWeather, which converts the entity's
 * hour offset, sets the title once and rebuilds the list adapter, and successful network results
 * are also written to the cache.
 */
package com.solterio.weather.forecast.weather.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solterio.weather.forecast.weather.weather.CardIds;
import com.solterio.weather.forecast.weather.adapter.HourlyAdapter2;
import com.solterio.weather.forecast.weather.util.AdHelper;
import com.solterio.weather.forecast.weather.util.DateUtils;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.models.weather.DataHour;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;
import com.solterio.weather.forecast.weather.network.WeatherFetcher;
import com.solterio.weather.forecast.weather.network.WeatherRequestType;
import com.bgrealtimeforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyWeatherFragment extends BaseWeatherFragment {

    private View rootView;
    private Toolbar toolbar;
    private ListView listView;
    private String addressName;
    private String timeZone;
    private long time;
    private View progressBar;
    private WeatherFetcher weatherFetcher;
    private double latitude;
    private double longitude;
    /**
     * The same list instance is passed to each new adapter, and updateHours refills it in place.
     */
    private ArrayList<Object> hourList = new ArrayList<>();

    /**
     * Milliseconds used to shift times for display. It stays 0 until an offset parses.
     */
    private int timeOffset = 0;
    private TextView addressText;
    private TextView timeText;
    /**
     * Stops the dated title from being rewritten when showWeather runs more than once.
     */
    private boolean titleSet = false;
    private HourlyAdapter2 adapter;
    private LinearLayout bannerLayout;

    /**
     * time is in seconds, because showWeather multiplies it by 1000 before formatting the date.
     */
    public static HourlyWeatherFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without "address_name" the fields stay unset and weatherFetcher stays null. onCreateView
        // then falls back to the default view and never loads.
        if (bundle != null && bundle.containsKey("address_name")) {
            this.addressName = bundle.getString("address_name");
            this.timeZone = bundle.getString("timeZone");
            this.latitude = bundle.getDouble("latitude");
            this.longitude = bundle.getDouble("longitude");
            this.time = bundle.getLong("time");
            weatherFetcher = new WeatherFetcher(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // The views and the loading are set up only when arguments were supplied. The methods
        // below use those fields without null checks.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            this.rootView = rootView;
            initViews();
            loadWeather();
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);

        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        setupBanner();
        // The progress bar stays visible until a cache hit, a missing network, a result or an
        // error hides it.
        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(addressName);

        timeText.setText(getContext().getString(R.string.title_hourly_weather));
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void loadWeather() {
        // The cache lookup is keyed by the requested time.
        WeatherEntity weatherEntity = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), time);
        if (weatherEntity != null) {
            progressBar.setVisibility(View.GONE);
            showWeather(weatherEntity);
        } else {
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
            } else {
                // The progress bar is not hidden here. onWeatherResult or onWeatherError hides it
                // when the fetch finishes.
                weatherFetcher.fetchWeatherDataHourly(latitude, longitude, time);
            }
        }
    }
    public void setupBanner(){
        AdHelper.showBannerAd(bannerLayout, CardIds.dayDetailBannerAd);
    }
    private void updateHours(List<DataHour> hourlyList) {
        if (hourlyList != null) {
            // A null list keeps the previous hours instead of clearing them.
            hourList.clear();
            hourList.addAll(hourlyList);
        }
    }

    public void showWeather(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            try {
                // offset is given in hours, kept in milliseconds
                timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException nfe) {
            }
            if (!titleSet) {
                // time*1000 turns the stored seconds into milliseconds before the offset is
                // applied.
                timeText.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateUtils.formatDateLocalized(time * 1000, timeOffset, getContext()));
                titleSet = true;
            }

            updateHours(weatherEntity.getHourly().getData());
            this.timeZone = weatherEntity.getTimezone();
            // A new adapter is built on each call, so the current temperature, distance and
            // time-format preferences are read again each time.
            adapter = new HourlyAdapter2(getActivity(), hourList, null, weatherEntity.getTimezone(), timeOffset, CardIds.hourlyCardId, isFahrenheit(), isKmDistance(), is12HourFormat());
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // With no hours, the list is hidden and the main activity switches to the
            // search-location background.
            if (hourList.size() == 0) {
                listView.setVisibility(View.GONE);
                mainActivity.setBackgroundImage(R.drawable.bg_search_location);
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onWeatherResult(WeatherRequestType requestType, String response, String cacheKey) {
        super.onWeatherResult(requestType, response, cacheKey);
        // The progress bar is hidden for every request type, not only the hourly one.
        progressBar.setVisibility(View.GONE);
        if (requestType.equals(WeatherRequestType.WEATHER_REQUEST_HOURLY)) {
            weatherFetcher.setCancelRequested(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeather(response);
            if (weatherEntity != null) {
                try {
                    // An entity with no currently block is neither shown nor cached. Any exception
                    // from display or saving is logged and dropped.
                    if (weatherEntity.getCurrently() != null) {
                        showWeather(weatherEntity);
                        // The entity is saved after it is displayed, under the cacheKey handed
                        // back with the response.
                        ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), cacheKey, weatherEntity);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorType, String errorMessage) {
        super.onWeatherError(requestType, errorType, errorMessage);
        // An error only hides the progress bar. The list keeps whatever it last showed, and
        // nothing is retried.
        progressBar.setVisibility(View.GONE);
    }
}
